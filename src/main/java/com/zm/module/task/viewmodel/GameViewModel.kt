package com.zm.module.task.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.common.Kue
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.data.ShareQrcodeEntity
import configs.Constants
import configs.http
import configs.responseCode
import configs.toEntity
import data.CoinInfoEntity
import livedata.CoinInfoLiveData

/**
 * The coins of the task page's games: each step asks the server, which counts and credits the
 * coins, and the answer is posted to the LiveData the page's dialogs observe.
 */
class GameViewModel : ViewModel() {
    /** The user's coin balance. */
    val coinBalance: LiveData<CoinInfoEntity> = CoinInfoLiveData

    /** The coins of a level just passed (the game result dialog). */
    val gameAdCoin = MutableLiveData<GameCoinEntity>()

    /** The coins credited for the doubled reward of a level. */
    val coinRefresh = MutableLiveData<GameCoinEntity>()

    /** The coins a jump ahead to a level is worth (the jump dialog). */
    val jumpAdCoin = MutableLiveData<GameCoinEntity>()

    /** The coins credited for a jump taken. */
    val coinResult = MutableLiveData<GameCoinEntity>()

    /** The invitation poster of the user's invite code. */
    val shareQrcode = MutableLiveData<ShareQrcodeEntity>()

    init {
        CoinInfoLiveData.refresh()
    }

    /** A level was passed: the server credits its coins. */
    fun updateLevel(level: Int) = ask("/game/level", mapOf("level" to level), gameAdCoin)

    /** The page offers a jump ahead to [level]: what it is worth. */
    fun refreshLevel(level: Int) = ask("/game/jump", mapOf("level" to level), jumpAdCoin)

    /** The ad for the doubled reward of [level] is over: the server credits it again. */
    fun doubleReward(level: Int) = ask("/game/double", mapOf("level" to level), coinRefresh)

    /** The ad for the jump is over: the jump to [level] is taken and credited. */
    fun jumpToLevel(level: Int) = ask("/game/jump/reward", mapOf("level" to level), coinResult)

    /** A rewarded step of the page's ad dialog is over: the balance is fetched again. */
    fun onRewardStep() = CoinInfoLiveData.refresh()

    /** Sends the user's invite code; the server answers with the invitation poster to share. */
    fun submitInviteCode() {
        Kue.kue.http.request {
            url = "/invite/share"
            data = mapOf("invite_code" to Constants.INVITE_CODE, "channel_code" to Constants.channel)
            onSuccess { if (responseCode(it) == 0) shareQrcode.postValue(it.toEntity(ShareQrcodeEntity::class.java)) }
        }
    }

    private fun ask(path: String, values: Map<String, Any?>, result: MutableLiveData<GameCoinEntity>) {
        Kue.kue.http.request {
            url = path
            data = values
            onSuccess { if (responseCode(it) == 0) result.postValue(it.toEntity(GameCoinEntity::class.java)) }
        }
    }
}
