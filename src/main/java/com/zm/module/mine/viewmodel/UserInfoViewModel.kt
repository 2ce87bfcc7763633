package com.zm.module.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zm.module.mine.model.MemberStateEntity
import com.zm.module.mine.repository.UserRepository
import data.UserInfoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The user of this device for the mine tab and the personal centre (one instance per activity). */
class UserInfoViewModel : ViewModel() {
    private val userInfo = MutableLiveData<UserInfoEntity?>()
    private val memberState = MutableLiveData<MemberStateEntity>()

    fun userInfoLiveData(): LiveData<UserInfoEntity?> = userInfo

    fun memberStateLiveData(): LiveData<MemberStateEntity> = memberState

    /** Asks the back end for this device's user and keeps what it answers. */
    fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            val user = UserRepository.instance().fetchUser() ?: return@launch
            userInfo.postValue(user)
            memberState.postValue(MemberStateEntity(user.member, user.need_bind_phone))
        }
    }

    /** Shows the stored user at once, then the back end's. */
    fun loadUserInfo() {
        viewModelScope.launch {
            userInfo.value = withContext(Dispatchers.IO) { UserRepository.instance().database().userDao().queryUser() }
            loadData()
        }
    }
}
