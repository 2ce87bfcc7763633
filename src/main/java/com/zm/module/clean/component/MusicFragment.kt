/*
 * Lists MP3 and WAV files from the media index, ordered by the size sort method, and lets the user
 * check some of them and delete them. lazyLoad shows a loader and opens the query cursor on the
 * calling thread, reads its rows into AllFileEntity objects on an IO thread, then on the main
 * thread fills both `files` and the adapter and wires the row click listener. Checked state lives
 * in each entity's `select` flag, `selectedSize` keeps the running byte total shown on the delete
 * button, and the select-all icon's `isSelected` flag records whether every item is checked.
 * Deleting removes the checked files from disk and from the index in the background, prunes both
 * lists, and opens a result page showing how many files were checked.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils as UtilCodeFileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.MusicAdapter
import reporting.EventTracker

import data.AllFileEntity

import utils.file.FileCategoryHelper
import utils.file.FileOpener
import utils.file.FileSortHelper
import utils.file.FileUtils
import utils.LoadingHelper

/**
 * Registered with ARouter under this path; the delete button leaves the page by navigating to
 * another route through the same router.
 */
@Route(path = "/module_clean/slimming/music")
class MusicFragment : BaseFragment() {

    /**
     * Filled from the same result list as `files`, so both hold the same entity objects and a
     * `select` flag changed through `files` is what the adapter draws after a refresh.
     */
    private val musicAdapter = MusicAdapter()
    /**
     * Kept in step with the `select` flags: a single toggle adds or subtracts one size, select-all
     * re-sums, and clearing or deleting resets it to 0. For example, checking 3 MB and 5 MB files
     * gives 8 MB, and unchecking the 5 MB file leaves 3 MB.
     */
    private var selectedSize = 0L; //勾选的单个文件大小的累加（初始值为0）
    /**
     * Indexed by adapter position in the click listener, which holds because both lists get the
     * same rows in the same order and deletion removes the same entities from both.
     */
    private val files = ArrayList<AllFileEntity>() //文件的集合

    /**
     * Uses requireView(), so it can only run after onCreateView has returned a view; lazyLoad is
     * where it is called.
     */
    private fun initToolbar() {
        requireView().findViewById<Toolbar>(R.id.top_toolbar)?.setNavigationOnClickListener {
            //返回
            router.back()
        }
        requireView().findViewById<TextView>(R.id.top_name_toolbar)?.text = "音乐管理"
    }

    /**
     * Turns the immersion bar on only when the host is a BaseActivity; onDestroyView turns it off
     * again under the same check.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_music, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(false)
        }
    }

    /**
     * The select-all and delete listeners are wired at the end without waiting for the background
     * read, so until it finishes `files` is empty: select-all returns early and delete finds
     * nothing checked.
     */
    override fun lazyLoad() {
        super.lazyLoad()

        initToolbar()

        activity?.let {
            LoadingHelper.show(it)
        }

        // The selection clause keeps only paths ending in .mp3 or .wav; SQLite's LIKE ignores
        // ASCII case, so .MP3 matches as well.
        val fileCategoryHelper = FileCategoryHelper(context)
        val cursor = fileCategoryHelper.queryCursor(
            FileCategoryHelper.FileCategory.Music,
            FileSortHelper.SortMethod.size,
            "(_data LIKE '%.mp3') or (_data LIKE '%.wav')"
        )

        // The cursor is opened on the calling thread, and this task then reads it on an IO thread.
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<List<AllFileEntity>>() {
            override fun doInBackground(): List<AllFileEntity> {
                val result = arrayListOf<AllFileEntity>()
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws when a column is absent, which ends the task
                    // before onSuccess is reached.
                    val idIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                    val pathIndex: Int =
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
                    val durationIndex: Int =
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                    val singerIndex: Int =
                        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
                    val absolutePath = cursor.getString(pathIndex)
                    val singer = cursor.getString(singerIndex)
                    val id = cursor.getInt(idIndex)
                    val duration = cursor.getLong(durationIndex)
                    // Takes the text after the last slash, so "/sdcard/Music/a.mp3" gives "a.mp3";
                    // with no slash, lastIndexOf returns -1 and the +1 keeps the whole path.
                    val fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1)
                    // Unlike the lookups above, getColumnIndex returns -1 instead of throwing when
                    // the column is absent.
                    val sizeIndex: Int = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                    val size = cursor.getLong(sizeIndex)
                    val fileInfo = AllFileEntity()
                    fileInfo.id = id
                    fileInfo.name = fileName
                    fileInfo.size = size
                    fileInfo.path = absolutePath
                    // `count` carries the MediaStore duration in milliseconds, not a number of
                    // items.
                    fileInfo.count = duration
                    fileInfo.artist = singer
                    result.add(fileInfo)
                }
                return result
            }

            // Runs on the main thread; clearing `files` first means a repeated load does not leave
            // duplicate entries in it.
            override fun onSuccess(result: List<AllFileEntity>) {
                LoadingHelper.dismiss()
                files.clear()
                files.addAll(result)
                musicAdapter.addData(result)
                // Only views registered here reach the child click listener: the check icon
                // toggles selection and the row opens the file.
                musicAdapter.addChildClickViewIds(
                    R.id.aciv_select_icon,
                    R.id.item_music_layout
                )
                val linearLayoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.music_recyclerView)?.layoutManager =
                    linearLayoutManager
                requireView().findViewById<RecyclerView>(R.id.music_recyclerView)?.adapter =
                    musicAdapter
                // The counter reads "checked/total" and starts at zero checked.
                requireView().findViewById<AppCompatTextView>(R.id.actv_music_number)?.text =
                    "0/${result.size}"

                setItemChildClickListener()
            }
        })
        initSelectAllButton()
        initDeleteButton()

    }

    private fun setItemChildClickListener() {
        musicAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // `position` indexes `files` directly; see the field comment on why the two lists
                // line up.
                when (view.id) {
                    R.id.aciv_select_icon -> {
                        val iconImage = view.findViewById<AppCompatImageView>(R.id.aciv_select_icon)
                        if (iconImage != null) {
                            // Chosen from the state before the toggle: an unchecked item gets the
                            // checked drawable and a checked one gets the unchecked drawable.
                            val backgroundRes = if (!files[position].select) {
                                R.drawable.ic_check_garbage_clean
                            } else {
                                R.drawable.ic_uncheck_garbage_clean
                            }
                            // Checking adds the size before updateDeleteButton runs, so the button
                            // label already shows the new total.
                            if (!files[position].select) {
                                //勾选状态  勾选
                                selectedSize += files[position].size
                                updateDeleteButton(false)
                                files[position].select = true

                                val choice =
                                    ArrayList<AllFileEntity>()
                                files.forEach {
                                    if (it.select) {
                                        choice.add(it)
                                    }
                                }
                                // When this check makes every item checked, for example the third
                                // of three files, the select-all icon is set to checked and
                                // `isSelected` becomes true, so its next tap clears everything.
                                val choiceCount = choice.count()
                                //全部选择时，全选图标变为勾选
                                if (choiceCount == files.size) {
                                    requireView().findViewById<AppCompatImageView>(R.id.aciv_music_icon)?.setBackgroundResource(
                                        R.drawable.ic_check_garbage_clean
                                    )
                                    requireView().findViewById<ImageView>(R.id.aciv_music_icon)?.isSelected =
                                        true
                                }
                                requireView().findViewById<AppCompatTextView>(R.id.actv_music_number)?.text =
                                    "$choiceCount/${files.size}"
                            } else if (files[position].select) {
                                //处于勾选状态 取消勾选
                                selectedSize -= files[position].size
                                files[position].select = false
                                if (selectedSize <= 0L) {
                                    updateDeleteButton(true)
                                } else {
                                    updateDeleteButton(false)
                                }
                                requireView().findViewById<AppCompatImageView>(R.id.aciv_music_icon)
                                    ?.setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                                requireView().findViewById<ImageView>(R.id.aciv_music_icon)?.isSelected =
                                    false

                                val choice =
                                    ArrayList<AllFileEntity>()
                                files.forEach {
                                    if (it.select) {
                                        choice.add(it)
                                    }
                                }
                                val choiceCount = choice.count()
                                requireView().findViewById<AppCompatTextView>(R.id.actv_music_number)
                                    ?.text =
                                    "$choiceCount/${files.size}"
                            }
                            // Only the tapped icon is redrawn here; the other rows are left as
                            // they are and the adapter is not refreshed.
                            iconImage.setBackgroundResource(backgroundRes)
                        }
                    }
                    R.id.item_music_layout -> {
                        //用系统应用打开文件
                        val dir: String =
                            Environment.getExternalStorageDirectory().toString()
                        val filePath = files[position].path
                        LogUtils.d("path dir = $dir")
                        LogUtils.d("path filePath = $filePath")
                        // runCatching turns any exception from FileOpener into the failure toast;
                        // with no context the block yields null without an exception, so nothing
                        // happens.
                        val result = runCatching {
                            context?.let {
                                FileOpener.openFile(it, filePath)
                            }
                        }
                        if (result.exceptionOrNull() != null) {
                            ToastUtils.showShort("打开文件失败")
                            LogUtils.d("open file error = ${result.exceptionOrNull()?.message}")
                        }
                    }
                }
            }
        })
    }

    /**
     * The icon's `isSelected` flag is the all-checked state and decides which branch a tap takes;
     * notifyDataSetChanged at the end redraws every row from the flags.
     */
    private fun initSelectAllButton() {
        requireView().findViewById<AppCompatImageView>(R.id.aciv_music_icon)
            ?.setOnClickListener {
                when (requireView().findViewById<ImageView>(R.id.aciv_music_icon).isSelected) {
                    false -> {
                        // With no files, nothing changes and the adapter is not refreshed.
                        if (files.isEmpty()) return@setOnClickListener
                            requireView().findViewById<AppCompatImageView>(R.id.aciv_music_icon)
                                ?.setBackgroundResource(R.drawable.ic_check_garbage_clean)
                        files.forEach {
                            it.select = true
                        }
                        // Re-sums from zero instead of adding to the old value, so files that were
                        // already checked are not counted twice; sizes of 2, 3 and 4 MB give 9 MB.
                        selectedSize = 0L
                        val choice =
                            ArrayList<AllFileEntity>()
                        files.forEach {
                            if (it.select) {
                                choice.add(it)
                            }
                        }
                        choice.forEach {
                            selectedSize += it.size
                        }
                        requireView().findViewById<ImageView>(R.id.aciv_music_icon)?.isSelected =
                            true
                        requireView().findViewById<AppCompatTextView>(R.id.actv_music_number)?.text =
                            "${files.size}/${files.size}"
                        updateDeleteButton(false)
                    }
                    // Clearing all unchecks every entity, sets the total to zero and hides the
                    // delete button.
                    true -> {
                        requireView().findViewById<AppCompatImageView>(R.id.aciv_music_icon)
                            ?.setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                        files.forEach {
                            it.select = false
                        }
                        selectedSize = 0L
                        requireView().findViewById<ImageView>(R.id.aciv_music_icon)?.isSelected =
                            false
                        requireView().findViewById<AppCompatTextView>(R.id.actv_music_number)?.text =
                            "0/${files.size}"
                        updateDeleteButton(true)
                    }
                }
                musicAdapter.notifyDataSetChanged()
            }
    }

    private fun initDeleteButton() {
        requireView().findViewById<AppCompatButton>(R.id.acb_music_delete)?.setOnClickListener {
            // The selection is captured at click time.
            val success = ArrayList<AllFileEntity>()
            val selectedFiles = ArrayList<AllFileEntity>()
            files.forEach {
                if (it.select) {
                    selectedFiles.add(it)
                }
            }
            // Captured before the background task starts, so the count passed to the result page
            // is the number of checked files, for example 4.
            val selectedCount = selectedFiles.count()

            ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Boolean>() {
                // Returns false only when nothing is checked, which makes onSuccess skip all of
                // its work. The return value of each delete call is not checked, so `success`
                // holds every checked file.
                override fun doInBackground(): Boolean {
                    return if (selectedFiles.isNotEmpty()) {
                        success.addAll(selectedFiles)
                        success.forEach {
                            UtilCodeFileUtils.delete(it.path)
                            FileCategoryHelper(context).removeFromIndex(it.path)
                        }
                        true
                    } else false
                }

                override fun onSuccess(result: Boolean) {
                    if (result) {
                        // Removes the deleted entities from both `files` and the adapter data so
                        // that positions still line up; when nothing is left, the select-all icon
                        // is unchecked and made unclickable.
                        files.removeAll(success)
                        if (files.isEmpty()) {
                            requireView().findViewById<AppCompatImageView>(R.id.aciv_music_icon)
                                ?.setBackgroundResource(R.drawable.ic_uncheck_garbage_clean)
                            requireView().findViewById<ImageView>(R.id.aciv_music_icon)
                                ?.isClickable = false
                        }
                        EventTracker.ActionLogSender.send(
                            "user_action",
                            listOf(
                                "qingli_ss",
                                "ql_ss_audio_clean",
                                "null",
                                "null"
                            )
                        )
                        BigDataReportV2.report(BigDataReportKey.SLIMMING_PAGE_EN.value, "yy_q")
                        ToastUtils.showShort("文件删除成功")
                        // After deletion no item is checked, so the counter becomes "0/remaining",
                        // and `selectedSize` is reset to match.
                        requireView().findViewById<AppCompatTextView>(R.id.actv_music_number)?.text =
                            "0/${files.size}"
                        musicAdapter.data.removeAll(success)
                        musicAdapter.notifyDataSetChanged()
                        success.clear()
                        selectedSize = 0L
                    }
                }
            })
            // Runs right after the task is scheduled, not after it finishes.
            updateDeleteButton(true)

            // Navigation also starts without waiting for the deletion, and it uses the snapshot
            // count even when that count is 0.
            router.navigate(
                "/module_clean/phone_add_speed", mapOf(
                    "type" to 17, "title" to "音乐瘦身",
                    "cleanValue" to selectedCount, "cleanValueUnit" to "个",
                    "cleanValueName" to "音频", "cleanSucText" to "已清理${selectedCount}个音频",
                    "cleanSkipText" to "已清理完成"
                )
            )
        }
    }

    /**
     * `isHide` true hides the button; false shows it labelled with the current `selectedSize`, so
     * callers update the total before calling it.
     */
    private fun updateDeleteButton(isHide: Boolean) {
        when (isHide) {
            true -> requireView().findViewById<AppCompatButton>(R.id.acb_music_delete)?.visibility =
                View.GONE
            false -> {
                requireView().findViewById<AppCompatButton>(R.id.acb_music_delete)?.visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.acb_music_delete)?.text =
                    "刪除 ${FileUtils.formatFileSize(selectedSize)}"
            }
        }
    }
}
