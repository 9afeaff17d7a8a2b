/*
 * Process-wide static slots: a volatile nullable instance, a constant that always holds null, and
 * a replaceable default DataBean of the item adapter type.
 */
package app.download

import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes
import com.melvalia.video.status.whatsapp.model.DataBean

class DataBeanHolder {
    companion object {
        @Volatile
        @JvmField
        var instance: DataBeanHolder? = null

        @JvmField
        val emptyHolder: DataBeanHolder? = null

        @JvmField
        var defaultBean = DataBean(AdapterItemTypes.TYPE_ITEM)
    }
}
