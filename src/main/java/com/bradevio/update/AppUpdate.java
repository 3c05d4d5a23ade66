package com.bradevio.update;

/**
 * 版本更新。SettingActivity只声明了这一类型的字段，没有用到任何成员；更新检查和下载在SettingActivity里完成
 */
public class AppUpdate {
}
