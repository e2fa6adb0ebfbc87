package com.dratetro;

/**
 * Description: 按名称创建不同的操作对象
 * @Filename: SignOperatorFactory.java
 * @Package com.dratetro
 */ 
class SignOperatorFactory{

	/**
	 * 创建操作对象
	 * 
	 * @param name
	 * @param args
	 * @return
	 */
	public static SignOperator createSignOperator(String name, String[] args) {
		// Names are matched exactly and case-sensitively. An unlisted name is refused.
		SignOperator signOperator = null;
		if ("addSealByPos".equals(name)) {
			signOperator = new AddSealOperator();
		} else if ("addSealByKey".equals(name)) {
			signOperator = new AddSealByKeyOperator();
		} else if ("addSealByKeyIndex".equals(name)) {
			signOperator = new AddSealByKeyIndexOperator();
		} else if ("addSealTextByKey".equals(name)) {
			signOperator = new AddSealTextByKeyOperator();
		} else if ("addSealTextByKeyIndex".equals(name)) {
			signOperator = new AddSealTextByKeyIndexOperator();
		} else if ("addMuPageSeal".equals(name)) {
			signOperator = new AddMuPageSealOperator();
		} else if ("verifySign".equals(name)) {
			signOperator = new VerifySignOperator();
		} else {
			throw new IllegalArgumentException("不支持的操作：" + name);
		}
		//赋值参数
		signOperator.setArgs(args);
		signOperator.setName(name);
		return signOperator;
	}
}
