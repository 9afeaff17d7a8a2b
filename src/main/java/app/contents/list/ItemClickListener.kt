/*
 * Opens the detail screen for a tapped list item, first counting the tap in pendingCount and
 * asking MainActivity to show an interstitial.
 */
package app.contents.list

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.melvalia.video.status.whatsapp.base.MyApplication
import com.melvalia.video.status.whatsapp.main.ContentDetailActivity
import com.melvalia.video.status.whatsapp.main.MainActivity
import com.melvalia.video.status.whatsapp.model.DataBean

public class ItemClickListener(val fragment: ContentsFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        MyApplication.getInstance().pendingCount++
        (fragment.activity as MainActivity).showInterstitialAd()
        (fragment.items[position] as DataBean).adapterPosition = position
        var intent: Intent = Intent(fragment.activity, ContentDetailActivity::class.java)
            .putExtra("index", position)
        fragment.startActivity(intent.putExtra("item", fragment.items[position] as DataBean))
    }
}
