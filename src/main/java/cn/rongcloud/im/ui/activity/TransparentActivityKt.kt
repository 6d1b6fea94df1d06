@file:JvmName("TransparentActivityKt")

package cn.rongcloud.im.ui.activity

import cn.rongcloud.im.viewmodel.GroupDetailViewModel

// TransparentActivity 使用的群组详情 ViewModel
internal lateinit var groupDetailViewModel: GroupDetailViewModel
