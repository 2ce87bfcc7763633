package com.zm.module.mine.repository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.http
import configs.preferences
import configs.responseCode
import configs.toEntity
import data.UserInfoEntity
import livedata.UserLiveData

/** The user of this device, kept in the user table; its id and gender also in the settings. */
class UserRepository private constructor(private val context: Context) {
    private val database = UserDatabase(context)

    fun database(): UserDatabase = database

    /**
     * Asks the back end who the user of this device is (/user/info, by its udi) and keeps the answer.
     * A blocking call: run it off the main thread. Null when the back end gives no answer.
     */
    fun fetchUser(): UserInfoEntity? {
        val response = Kue.kue.http.request {
            url = "/user/info"
            synch = true
        } ?: return null
        if (responseCode(response) != 0) return null
        return response.toEntity(UserInfoEntity::class.java).also { saveUser(it) }
    }

    /** Keeps [user] as the one user of this device and tells UserLiveData. */
    fun saveUser(user: UserInfoEntity) {
        database.userDao().saveUser(user)
        Kue.kue.preferences().edit().putString("user_id", user.user_id).putInt("user_gender", user.gender).apply()
        UserLiveData.postValue(user)
    }

    /** Forgets the user: this device is a visitor again. */
    fun clearUser() {
        database.userDao().deleteUser()
        Kue.kue.preferences().edit().remove("user_id").remove("user_gender").apply()
        UserLiveData.postValue(null)
    }

    companion object {
        @Volatile
        private var repository: UserRepository? = null

        @JvmStatic
        fun instance(): UserRepository = synchronized(this) {
            repository?.takeIf { it.context === BaseApplication.app }
                ?: UserRepository(BaseApplication.app).also { repository = it }
        }
    }
}

/** The app's user database (user.db). */
class UserDatabase(context: Context) : SQLiteOpenHelper(context, "user.db", null, 1) {
    private val dao = UserDao(this)

    fun userDao(): UserDao = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE user (user_id TEXT PRIMARY KEY, user_name TEXT, head_img TEXT, gender INTEGER, " +
                "member INTEGER, phone TEXT, wx_bind INTEGER, need_bind_phone INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}

/** Reads and writes the user table, which holds at most one row. */
class UserDao(private val helper: SQLiteOpenHelper) {

    fun queryUser(): UserInfoEntity? =
        helper.readableDatabase.query("user", null, null, null, null, null, null, "1").use { c ->
            if (!c.moveToFirst()) return null
            UserInfoEntity(
                user_id = c.getString(c.getColumnIndexOrThrow("user_id")),
                user_name = c.getString(c.getColumnIndexOrThrow("user_name")),
                head_img = c.getString(c.getColumnIndexOrThrow("head_img")),
                gender = c.getInt(c.getColumnIndexOrThrow("gender")),
                member = c.getInt(c.getColumnIndexOrThrow("member")),
                phone = c.getString(c.getColumnIndexOrThrow("phone")),
                wx_bind = c.getInt(c.getColumnIndexOrThrow("wx_bind")),
                need_bind_phone = c.getInt(c.getColumnIndexOrThrow("need_bind_phone")) == 1
            )
        }

    fun saveUser(user: UserInfoEntity) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            db.delete("user", null, null)
            db.insert("user", null, ContentValues().apply {
                put("user_id", user.user_id)
                put("user_name", user.user_name)
                put("head_img", user.head_img)
                put("gender", user.gender)
                put("member", user.member)
                put("phone", user.phone)
                put("wx_bind", user.wx_bind)
                put("need_bind_phone", if (user.need_bind_phone) 1 else 0)
            })
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun deleteUser() {
        helper.writableDatabase.delete("user", null, null)
    }
}
