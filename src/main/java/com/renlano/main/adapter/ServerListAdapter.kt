/*
 * Binds ServerListModel entries into rows showing the country, a localized hint, a flag image from
 * assets and, for premium lists, a lock icon. The premium expiry and a stored UTC time are parsed
 * once at construction, while the premium flag is read again for each row. getView compares these
 * values to decide whether the lock shows. Each position is reported as its own view type.
 */
package com.renlano.main.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.renlano.main.R
import com.renlano.main.model.ServerSort.ServerListModel
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

import java.io.IOException

class ServerListAdapter(internal var context: Activity, internal var layoutResourceId: Int, internal var data: List<ServerListModel>, internal var isprem: Boolean) : ArrayAdapter<ServerListModel>(context, layoutResourceId, data) {
    internal var writer: LangReader = LangReader(context)
    internal var expirydate:Long = 0
    internal var utcdate:Long =0

    init {
        // A missing or non-numeric value falls back to 0 instead of failing construction.
        expirydate = try {
            Util.readStringbyKey(context,"premium").toLong()
        }catch (ex:Exception){ 0 }

        utcdate = try {
            Util.readStringbyKey(context,"utctime").toLong()
        }catch ( ex:Exception){ 0 }
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        val holder: ViewHolder

        if (row == null) {
            val inflater = context.layoutInflater
            row = inflater.inflate(layoutResourceId, parent, false)
            holder = ViewHolder()
            holder.txttital = row!!.findViewById(R.id.txttital) as TextView
            holder.txtdisc = row.findViewById(R.id.txtdisc) as TextView
            holder.imgflag = row.findViewById(R.id.imglag) as ImageView
            holder.imgLock = row.findViewById(R.id.imglock) as ImageView
            row.tag = holder
        } else {
            holder = row.tag as ViewHolder
        }
        holder.txttital!!.text = data[position].country
        holder.txtdisc!!.text = writer.readStringbyKey("dashboard.choosetoselect")
        // When isprem is false, the lock's visibility is left alone and keeps whatever the layout
        // or an earlier bind set.
        if (isprem) {
            if (Util.readStringbyKey(context,"premium").equals("0", ignoreCase = true)) {
                holder.imgLock!!.visibility = View.VISIBLE
            } else {
                // For example, premium 500 and utctime 400 hide the lock, while utctime 600 shows
                // it. An unparseable premium becomes 0, so the lock then stays hidden only while
                // utctime is 0 or below.
                if (expirydate >= utcdate) {
                    holder.imgLock!!.visibility = View.INVISIBLE
                } else {
                    holder.imgLock!!.visibility = View.VISIBLE
                }
            }
        }
        // A flag file missing from assets raises IOException, which is ignored, so the row keeps
        // its earlier image.
        try {
            val imagepath = data[position].flag + ".png"
            val drawable = context.assets.open(imagepath).use { Drawable.createFromStream(it, null) }
            holder.imgflag!!.setImageDrawable(drawable)
        } catch (e: IOException) {
        }

        return row
    }

    class ViewHolder {
        var txttital: TextView? = null
        var txtdisc: TextView? = null
        var imgflag: ImageView? = null
        var imgLock: ImageView? = null
    }

    // one view type per row; a list view needs at least one type even when empty
    override fun getViewTypeCount(): Int {
        return if (data.size > 0) data.size else 1
    }

    /**
     * Returned types stay within 0 to getViewTypeCount minus 1 only because position is always
     * below data.size.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    override fun isEmpty(): Boolean {
        return super.isEmpty()
    }
}
