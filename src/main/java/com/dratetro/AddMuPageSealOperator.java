/*
 * Parses three text arguments (side, y coordinate, cut count) and passes them to the shell's
 * multi-page seal call.
 */
package com.dratetro;

/**
 * 加多页骑缝章，参数：所在侧（0左，1右）、y坐标、印章切分份数
 */
class AddMuPageSealOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		return pfxSignShell.addMuPageSeal(Integer.parseInt(args[0]), Float.parseFloat(args[1]), Integer.parseInt(args[2]));
	}

	@Override
	protected boolean validateArgsType() {
		// Runs the same parses as operator, so arguments that pass here will not throw when
		// operator parses them.
		try {
			Integer.parseInt(args[0]);
			Float.parseFloat(args[1]);
			Integer.parseInt(args[2]);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected int getArgsLength() {
		// Side, y coordinate and cut count, in that order.
		return 3;
	}

}
