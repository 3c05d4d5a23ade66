package com.bradevio.ui;

import android.app.Fragment;

/**
 * 主页四个标签页的基类。MainActivity 通过平台的 FragmentManager 添加它们，所以是 android.app.Fragment。
 */
public class BaseFragment extends Fragment {
}
