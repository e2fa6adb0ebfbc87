/*
 * Places the seal at one chosen occurrence of a keyword; the keyword passes through as text and
 * only the occurrence number must parse.
 */
package com.dratetro;

/**
 * 按关键字的第几处加印章，参数：关键字、第几处
 */
class AddSealByKeyIndexOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		return pfxSignShell.addSeal(args[0], Integer.parseInt(args[1]));
	}

	@Override
	protected boolean validateArgsType() {
		try {
			// Only the occurrence number is checked, because any string is accepted as a keyword.
			Integer.parseInt(args[1]);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected int getArgsLength() {
		return 2;
	}

}
