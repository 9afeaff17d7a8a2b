// Stand-in for the view properties that the Kotlin Android Extensions plugin generated for
// activity_content_detail (that plugin does not run under Maven): one per view the activity reads,
// each looked up by its id.
package kotlinx.android.synthetic.main.activity_content_detail

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melvalia.video.status.whatsapp.R

/**
 * Every read calls findViewById again and nothing is cached. The plugin's generated code keeps
 * each view an Activity has found in a per-activity cache. A lookup that finds no view throws a
 * NullPointerException here, because of the non-null type, where the plugin would give null.
 */
val Activity.coordinatorLayoutContent: CoordinatorLayout get() = findViewById(R.id.coordinatorLayoutContent)
val Activity.appbarLayoutContent: AppBarLayout get() = findViewById(R.id.appbarLayoutContent)
val Activity.toolBarContent: Toolbar get() = findViewById(R.id.toolBarContent)
val Activity.layoutScroller: NestedScrollView get() = findViewById(R.id.layoutScroller)
val Activity.viewPlayerView: JzvdStd get() = findViewById(R.id.viewPlayerView)
val Activity.layoutContentOptions: LinearLayout get() = findViewById(R.id.layoutContentOptions)
val Activity.layoutLikeContent: ConstraintLayout get() = findViewById(R.id.layoutLikeContent)
val Activity.imageViewLikes: AppCompatImageView get() = findViewById(R.id.imageViewLikes)
val Activity.textViewContentLikes: AppCompatTextView get() = findViewById(R.id.textViewContentLikes)
val Activity.layoutDownloadContent: ConstraintLayout get() = findViewById(R.id.layoutDownloadContent)
val Activity.imageViewDownloads: AppCompatImageView get() = findViewById(R.id.imageViewDownloads)
val Activity.textViewContentDownloads: AppCompatTextView get() = findViewById(R.id.textViewContentDownloads)
val Activity.layoutDownloadingContent: ConstraintLayout get() = findViewById(R.id.layoutDownloadingContent)
val Activity.progressBarDownloadingProgress: ProgressBar get() = findViewById(R.id.progressBarDownloadingProgress)
val Activity.textViewContentDownloadingProgress: AppCompatTextView get() = findViewById(R.id.textViewContentDownloadingProgress)
val Activity.imageViewCancelDownload: AppCompatImageView get() = findViewById(R.id.imageViewCancelDownload)
val Activity.layoutWhatsappContent: ConstraintLayout get() = findViewById(R.id.layoutWhatsappContent)
val Activity.layoutShareContent: ConstraintLayout get() = findViewById(R.id.layoutShareContent)
val Activity.progressBarLoading: ProgressBar get() = findViewById(R.id.progressBarLoading)
val Activity.recyclerViewRelatedContents: RecyclerView get() = findViewById(R.id.recyclerViewRelatedContents)
val Activity.fabToTheTop: FloatingActionButton get() = findViewById(R.id.fabToTheTop)
