package com.drarezo.contacts.model

//保存头像
var TAG_SAVE_PROFILE_PICTURE = "SAVE_PROFILE_PICTURE"
//复制
var TAG_COPY = "COPY"

//拨打
var TAG_CALL = "CALL"

//发邮件
var TAG_MAIL = "MAIL"

//添加手机通讯录（电话）
var TAG_PHONE_ADD_ADDRESS_BOOK = "ADD_ADDRESS_BOOK"
//更新新手机通讯录（组织架构）
var TAG_PHONE_UPDATE_ADDRESS_BOOK = "UPDATE_ADDRESS_BOOK"

//电话进行保存菜单的tag
var TAG_PHONE_SAVE = "PHONE_SAVE"
