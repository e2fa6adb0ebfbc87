/*
 * Builds a text seal from the first argument and places it at one chosen occurrence of the keyword
 * given as the second.
 */
package com.dratetro;

/**
 * 按关键字的第几处加文字印章，参数：印章文字、关键字、第几处
 */
class AddSealTextByKeyIndexOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		return pfxSignShell.addSealText(args[0], args[1], Integer.parseInt(args[2]));
	}

	@Override
	protected boolean validateArgsType() {
		try {
			// Only the occurrence number is checked; the seal text and keyword can be any string.
			Integer.parseInt(args[2]);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected int getArgsLength() {
		return 3;
	}

}
