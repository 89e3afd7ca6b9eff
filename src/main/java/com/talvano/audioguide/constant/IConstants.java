package com.talvano.audioguide.constant;

/**
 * 播放相关常量的公共接口
 */
public interface IConstants {
}
