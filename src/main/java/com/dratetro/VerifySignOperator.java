package com.dratetro;

class VerifySignOperator extends SignOperator {

	@Override
	protected boolean operator(PfxSignShell pfxSignShell) {
		// getArgsLength fixes one argument: the path of the PDF to check.
		String pdfPath = args[0];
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
