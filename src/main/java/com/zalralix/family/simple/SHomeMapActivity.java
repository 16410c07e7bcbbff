package com.zalralix.family.simple;

import com.zalralix.family.BaseActivity;

public class SHomeMapActivity extends BaseActivity{

}
