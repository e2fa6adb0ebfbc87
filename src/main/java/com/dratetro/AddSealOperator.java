/*
 * Places the seal at an x, y point on a page; the two coordinates parse as floats and the page
 * number as an int.
 */
package com.dratetro;

/**
 * 按坐标加印章，参数：x坐标、y坐标、页码
 */
class AddSealOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		return pfxSignShell.addSeal(Float.parseFloat(args[0]), Float.parseFloat(args[1]), Integer.parseInt(args[2]));
	}

	@Override
	protected boolean validateArgsType() {
		// Runs the same parses as operator, so arguments that pass here will not throw there.
		try {
			Float.parseFloat(args[0]);
			Float.parseFloat(args[1]);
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
