/*
 * Runs with no layout to remove one member from a group and then close. It builds a
 * GroupDetailViewModel for the targetId group and stores it in the file-level
 * groupDetailViewModel. It subscribes to removeGroupMemberResult before taking any action. When an
 * id extra is present and the current user is the group owner, it asks for that member's removal
 * and finishes on the result. Otherwise it finishes immediately.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.rongcloud.im.model.GroupMember
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.viewmodel.GroupDetailViewModel
import io.rong.imlib.model.Conversation
import java.util.ArrayList

class TransparentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val targetId = intent.getStringExtra("targetId")
        groupDetailViewModel = ViewModelProviders.of(this, GroupDetailViewModel.Factory(
                application, targetId,
                Conversation.ConversationType.GROUP
        ))[GroupDetailViewModel::class.java]
        // The observer is registered before the removal request so the result cannot be missed;
        // every emitted resource, success or error alike, ends the activity.
        groupDetailViewModel.removeGroupMemberResult.observe(
                this,
                Observer { mResource: Resource<Void> ->
                    canFinish()
                })
        val id = intent.getStringExtra("id")
        // TextUtils.isEmpty rejects both null and empty ids, which is what makes the !! below
        // hold.
        if (!TextUtils.isEmpty(id) && isGroupOwner()) {
            val mList: MutableList<String> = ArrayList()
            mList.add(id!!)
            groupDetailViewModel.removeGroupMember(mList)
        } else {
            canFinish()
        }
    }

    private fun canFinish() {
        finish()
    }

    private fun isGroupOwner(): Boolean {
        if (groupDetailViewModel != null) {
            // This reads only the current LiveData value; if myselfInfo has not loaded yet, it is
            // null and the user is treated as not the owner.
            val groupInfo = groupDetailViewModel.myselfInfo.value
            return groupInfo != null && groupInfo.memberRole == GroupMember.Role.GROUP_OWNER
        }
        return false
    }
}
