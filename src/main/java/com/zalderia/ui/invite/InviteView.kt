/*
 * The invite presenter uses this to deliver referral groups.
 */
package com.zalderia.ui.invite

import com.zalderia.staff.models.Refer

interface InviteView {

    fun showReferrals(referList: List<Refer>)

}
