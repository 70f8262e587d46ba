/*
 * Shows payment methods as image-only rows, with each picture built from the base64 text in a
 * payment's logo. Every getView call decodes that text to bytes and then to a bitmap. The row's
 * ImageView is found once and cached in a ViewHolder tag for reuse.
 */
package com.renlano.main.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.renlano.main.R
import com.renlano.main.model.payment

class PayMethodListAdapter(ctx: Context,
                           internal var data: List<payment>) : BaseAdapter() {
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

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // используем созданные, но не используемые view
        var view = convertView
        val holder: ViewHolder
        if (view == null) {
            view = lInflater.inflate(R.layout.selectpaymethodselect, parent, false)
            holder = ViewHolder()

            holder.imgmethod = view!!.findViewById(R.id.imgpaymethod) as ImageView
            view.setTag(holder)
        } else {
            holder = view.getTag() as ViewHolder
        }

        // Decoding runs on every bind, including when a recycled row scrolls back into view, and
        // nothing is kept between calls.
        val imageBytes = Base64.decode(data[position].logo, Base64.DEFAULT)
        val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        // BitmapFactory returns null for bytes that are not a readable image, which leaves the
        // view without a picture.
        holder.imgmethod!!.setImageBitmap(decodedImage)

        return view
    }

    class ViewHolder {
        var imgmethod: ImageView? = null
    }
}
