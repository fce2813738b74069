package com.evlanix.valtevo.test;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.EActivity;

/**
 * Developer screen for trying the figure pictures; its menu runs the do* methods.
 */
@EActivity(R.layout.activity_test_pic_figure)
public class TestPicFigureActivity extends BaseTestActivity
{
}
