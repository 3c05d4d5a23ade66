/*
 * Interface for activities that hand out their loading dialog.
 */
package com.bradevio.ui;

import com.bradevio.util.LodingDialog;

/**
 * 进度dialog的提出封装
 */
public interface IActivitySupport {

    LodingDialog getProgressDialog();

}
