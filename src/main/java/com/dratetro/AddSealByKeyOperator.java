/*
 * Places the seal at every occurrence of the keyword given as the single argument.
 */
package com.dratetro;

/**
 * 按关键字加印章，参数：关键字
 */
class AddSealByKeyOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		return pfxSignShell.addSeal(args[0]);
	}

	@Override
	protected boolean validateArgsType() {
		// The keyword is used as raw text, so there is nothing to check.
		return true;
	}

	@Override
	protected int getArgsLength() {
		return 1;
	}

}
