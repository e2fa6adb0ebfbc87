package com.dratetro;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Description: 操作顶层类
 * @Filename: SignOperator.java
 * @Package com.dratetro
 */ 
abstract class SignOperator{
	
	protected static Logger logger = Logger.getLogger(SignOperator.class);
	/** 名称 */
	protected String name;
	/** 参数 */
	protected String[] args;
	/**
	 * 操作顶层方法
	 * 
	 * @param pfxSignShell
	 * @return
	 */
	protected abstract boolean operator(PfxSignShell pfxSignShell);
	/**
	 * 校验参数类型
	 * 
	 * @return
	 */
	protected abstract boolean validateArgsType();
	/**
	 * 取参数标准个数
	 * 
	 * @return
	 */
	protected abstract int getArgsLength();
	/**
	 * 校验参数后执行操作
	 * 
	 * @param pfxSignShell
	 * @return
	 */
	public boolean doOperator(PfxSignShell pfxSignShell){
		// 打印日志
		logger.info(String.format("操作名称：[%s]，参数：[%s]", name, Arrays.asList(args).toString()));
		// 验证参数个数
		if (getArgsLength() != args.length) {
			// The count is checked before the types, so validateArgsType can rely on args holding
			// exactly getArgsLength() entries.
			logger.info(String.format("验证失败：期望[%d]，实际[%d]", getArgsLength(), args.length));
			return false; 
		}
		// 验证参数类型是否正确
		if(!validateArgsType()){
			logger.info("验证参数类型失败：");
			return false;
		}
		// 执行
		return operator(pfxSignShell);
	}
	/**
	 * 赋值参数
	 * @param args
	 */
	public void setArgs(String[] args){
		// Must be set before doOperator, which logs args and reads args.length.
		this.args = args;
	}
	/**
	 * 赋值方法名称
	 * @param name
	 */
	public void setName(String name){
		this.name = name;
	}
}
