package com.session.core.utils.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.InputStream

/**
 * Lets Glide load URLs through the app's OkHttp client (its SSL setup and User-Agent).
 */
class OkHttpUrlLoader(private val client: OkHttpClient) : ModelLoader<GlideUrl, InputStream> {

    override fun handles(model: GlideUrl): Boolean = true

    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> =
        ModelLoader.LoadData(model, Fetcher(client, model))

    class Factory(private val client: OkHttpClient) : ModelLoaderFactory<GlideUrl, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> = OkHttpUrlLoader(client)

        override fun teardown() {}
    }

    private class Fetcher(private val client: OkHttpClient, private val url: GlideUrl) : DataFetcher<InputStream> {
        @Volatile
        private var call: Call? = null
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val builder = Request.Builder().url(url.toStringUrl())
            for ((key, value) in url.headers) builder.addHeader(key, value)
            val newCall = client.newCall(builder.build())
            call = newCall
            try {
                val response = newCall.execute()
                if (!response.isSuccessful) {
                    response.close()
                    callback.onLoadFailed(HttpException(response.message, response.code))
                    return
                }
                stream = response.body.byteStream()
                callback.onDataReady(stream)
            } catch (e: IOException) {
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {
            try {
                stream?.close()
            } catch (ignored: IOException) {
            }
        }

        override fun cancel() {
            call?.cancel()
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.REMOTE
    }
}
