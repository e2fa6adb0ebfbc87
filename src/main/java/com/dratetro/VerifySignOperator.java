package com.dratetro;

class VerifySignOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		// getArgsLength fixes one argument. String.valueOf accepts any argument type.
		String pdfPath = String.valueOf(args[0]);
		return pfxSignShell.verifySign(pdfPath);
	}

	@Override
	protected boolean validateArgsType() {
		return true;
	}

	@Override
	protected int getArgsLength() {
		return 1;
	}

}
