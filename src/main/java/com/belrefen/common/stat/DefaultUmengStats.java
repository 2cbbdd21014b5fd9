package com.belrefen.common.stat;

/**
 * 提供对umeng统计的默认支持
 */
public class DefaultUmengStats extends UmengStats {}
