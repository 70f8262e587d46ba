/*
 * Renders product plans for selection, one row per products entry showing its description and its
 * price marked in dollars. Rows are inflated once and their two TextViews kept in a ViewHolder
 * tag, so recycled rows only get new text.
 */
package com.renlano.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.renlano.main.R
import com.renlano.main.model.products

class PayListAdapter(ctx: Context,
                     internal var data: List<products>) : BaseAdapter() {
    internal var ctx: Context
    internal var lInflater: LayoutInflater

    init {
        this.ctx = ctx
        lInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * Position doubles as the id, so ids do not follow an item if data changes order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // используем созданные, но не используемые view
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = lInflater.inflate(R.layout.selectplanitem, parent, false)
            holder = ViewHolder()

            holder.txtduration = view!!.findViewById(R.id.txtduration) as TextView
            holder.txtprice = view.findViewById(R.id.txtprice) as TextView
            view.setTag(holder)
        } else {
            // The holder comes back from the tag set when this adapter first built the row.
            holder = view.getTag() as ViewHolder
        }
        holder.txtduration!!.setText(data[position].description)
        // The price gets a fixed suffix, so a price of 4.99 shows as 4.99 USD.
        holder.txtprice!!.setText(data[position].price + " USD")

        return view
    }

    class ViewHolder {
        var txtduration: TextView? = null
        var txtprice: TextView? = null
    }
}
