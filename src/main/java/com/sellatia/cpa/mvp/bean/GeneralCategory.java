package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

/**
 * 通用的整体分类
 */
public class GeneralCategory implements Serializable {
}
