package com.jalvonex.tpl.core.model;

import com.mob.tools.proguard.EverythingKeeper;

import java.io.Serializable;

/**
 * 数据实体类的基类
 */
public abstract class BaseModel implements EverythingKeeper, Serializable {

}
