package com.iflytek.business.speech.msc.impl;

/**
 * 上传操作类型
 * 
 */
public interface MscUploadOperatType
{
    /**
     * 添加
     */
    public static final String add = "add";
    
    /**
     * 删除
     */
    public static final String delete = "del";
    
    /**
     * 修改
     */
    public static final String modify = "mdf";
    
    /**
     * 新建
     */
    public static final String create = "create";
}
