/*
 * Manages Parse live query subscriptions and keeps the live query socket connected through a
 * periodic task that runs while the subscription count is above zero. subscribeHandler registers a
 * callback, raises the count and starts the task if it is stopped. unsubscribeHandler lowers the
 * count and stops the task when it falls back to zero. The config subscription waits for Parse
 * initialisation and passes each event to ParseConfigHelper.CheckChange.
 */
package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.livequery.ParseLiveQueryClient
import com.parse.livequery.SubscriptionHandling
import com.garraria.DeviceInfo
import com.garraria.Logger
import com.garraria.IntervalService as PeriodicTask
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ParseLiveQueryHelper {
	private val parseLiveQueryClient: ParseLiveQueryClient by lazy {
		ParseLiveQueryClient.Factory.getClient()
	}
	/**
	 * Matches Configs rows whose fromVersion to toVersion range contains the app version code; for
	 * example, version 120 matches a row from 100 to 130. The lazy instance is reused, so
	 * unsubscribe gets the same query object that was subscribed.
	 */
	internal val queryConfigs: ParseQuery<ParseObject> by lazy {
		ParseQuery<ParseObject>("Configs").apply {
			whereLessThanOrEqualTo("fromVersion", DeviceInfo.appVersionCode)
			whereGreaterThanOrEqualTo("toVersion", DeviceInfo.appVersionCode)
		}
	}

	// Keeps the live query socket connected while there are active subscriptions
	private val serviceWSS = object : PeriodicTask() {
		override fun getTimeout() = 5_000
		override fun process() {
			try {
				parseLiveQueryClient.connectIfNeeded()
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		}

	}
	private var subscribes = AtomicInteger(0)
	internal fun subscribeHandler(
		query: ParseQuery<ParseObject>,
		callback: SubscriptionHandling.HandleEventsCallback<ParseObject>
	) {
		parseLiveQueryClient.subscribe(query).handleEvents(callback)
		// The isStarted check keeps repeated subscribes from restarting a task that is already
		// running.
		subscribes.incrementAndGet()
		if (!serviceWSS.isStarted) {
			serviceWSS.start()
		}
	}

	internal fun unsubscribeHandler(query: ParseQuery<ParseObject>) {
		parseLiveQueryClient.unsubscribe(query)
		if (subscribes.decrementAndGet() == 0) {
			serviceWSS.stop()
		}
	}

	fun hasSubscribes() = subscribes.get() > 0

	suspend fun subscribeConfigs() {
		try {
			// Subscribing waits for Parse initialisation, and any failure is logged, not thrown.
			Parse.initParseJob.join()
			subscribeHandler(queryConfigs) { _, event, obj ->
				ParseConfigHelper.CheckChange(obj, event)
			}
		} catch (e: Throwable) {
			Logger.send("ErrorParseLQ", e)
		}
	}

	/**
	 * This runs on the main dispatcher in GlobalScope and returns the launched Job.
	 */
	fun unsubscribeConfigs() = GlobalScope.launch(Dispatchers.Main) {
		try {
			Parse.initParseJob.join()
			unsubscribeHandler(queryConfigs)
		} catch (e: Throwable) {
			Logger.send("ErrorParseLQ", e)
		}
	}
}
