/*
 * Builds a text seal from the first argument and places it at every occurrence of the keyword
 * given as the second.
 */
package com.dratetro;

/**
 * 按关键字加文字印章，参数：印章文字、关键字
 */
class AddSealTextByKeyOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		return pfxSignShell.addSealText(args[0], args[1]);
	}

	@Override
	protected boolean validateArgsType() {
		// Both arguments are free text.
		return true;
	}

	@Override
	protected int getArgsLength() {
		return 2;
	}

}
