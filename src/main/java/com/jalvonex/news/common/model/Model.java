package com.jalvonex.news.common.model;

import com.mob.tools.proguard.PublicMemberKeeper;

import java.util.HashMap;

/**
 * 数据库表的映射模型
 */
public abstract class Model implements PublicMemberKeeper {

    /**
     * 将表中的文档数据通过 Map 封装成特定的模型对象
     *
     * @param dataMap 表中的文档数据
     */
    public abstract Model valueOf(HashMap<String, Object> dataMap);
}
