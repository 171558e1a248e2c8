/*
 * Views implement this to show and hide a loading indicator.
 */
package com.zalderia.ui.contract

interface LoadingContract {

    fun showLoading()

    fun hideLoading()

}
