/*
 * Opens the external target of a DataBean when clicked, and modes 0 and 1 act the same. A
 * non-empty link opens as a web address. Otherwise the bean's pacakge value opens its store
 * listing through the market scheme, with a web store page as fallback. Any exception in these
 * steps is printed by the outer catch, so a failed launch leaves the click with no visible effect.
 */
package app.ui.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import com.melvalia.video.status.whatsapp.model.DataBean

class LinkClickListener(private val mode: Int,private val adapter: ContentsAdapter, private val bean: DataBean) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0, 1 -> {
                try {
                    val link: String? = bean.link
                    if (link != null && link.isNotEmpty()) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(if (link.startsWith("http")) link else "http://$link")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            adapter.activity!!.startActivity(intent)
                        } catch (ignored: Exception) {
                            ignored.printStackTrace()
                        }


                    } else {
                        val packa = bean.pacakge
                        if (packa != null) {

                            try {
                                // If no app handles the market scheme, startActivity throws and
                                // the catch below opens the web store page instead. If that launch
                                // also fails, the outer catch prints the error.
                                adapter.activity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packa")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            } catch (e: Exception) {
                                // Fall back to the web store page when no market app handles the link
                                adapter.activity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packa")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }

                        } else {
                            // With neither a link nor a package, this exception reaches the outer
                            // catch and is only printed.
                            throw NullPointerException()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            else -> throw NullPointerException()
        }
    }
}
