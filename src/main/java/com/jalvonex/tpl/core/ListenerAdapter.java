package com.jalvonex.tpl.core;

import com.jalvonex.tpl.core.manager.exception.UpdateException;
import com.jalvonex.tpl.core.model.AppUpdate;

public abstract class ListenerAdapter {

	/**
	 * [可选]父类已经提供默认实现，可以不用重写
	 * 
	 * @param update
	 *            更新记录对象
	 * @return 默认返回true
	 */
	public boolean isUpdateAllowed(AppUpdate update) {
		return true;
	}

	/**
	 * [可选]父类已经提供默认实现，可以不用重写
	 * 
	 * @param e
	 *            更新过程中的异常
	 */
	public void onUpdateError(UpdateException e) {
	}
}
