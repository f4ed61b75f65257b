/*
 * Coroutine body that sends a ChatCoordinator's queued user messages as one run. Kind 0 only
 * launches a kind 1 copy in the same scope. Kind 1 takes the coordinator's mutex without waiting
 * and merges every queued message. If the merge gives exactly one message, it starts a task for
 * it. Otherwise it removes the queued items from both the queue flow and the message flow and
 * emits an error event. The mutex, both flows, the cancelled-id set, the streaming text and
 * activeJob all belong to the coordinator and are shared with its other code.
 */
package app.agent.chat;

import android.util.Log;

import app.coroutines.util.ComposeHelpers;

import app.conversation.RunMode;

import app.ui.compose2.AppTaskLambda;

import app.util.AppUtils;

import com.lorlarix.osbot.agent.model.ImageContent;
import com.lorlarix.osbot.agent.model.Message;

import coroutines.CoroutineLauncher;
import coroutines.CoroutineScope;

import lang.Unit;

import collections.CollectionSizes;
import collections.CollectionsKt;
import collections.EmptyList;

import app.auth.MutableStateFlow;

import continuations.Continuation;

import intrinsics.CoroutineSingletons;

import internal.SuspendLambda;

import app.agent.event.Error;

import sync.Mutex;

import functions.Function2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageQueueFlush extends SuspendLambda implements Function2
{
	public final ChatCoordinator state;
	public final String conversationId;
	public final CoroutineScope scope;
	/**
	 * 0 launches the worker copy; 1 or any other value does the flush itself.
	 */
	public final int kind;

	public MessageQueueFlush(ChatCoordinator chatCoordinator, String str, CoroutineScope coroutineScope, Continuation continuation, int kind)
	{
		super(2, continuation);
		this.kind = kind;
		this.state = chatCoordinator;
		this.conversationId = str;
		this.scope = coroutineScope;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation)
	{
		// Copies keep the coordinator, conversation id and stored scope; any non-zero kind becomes
		// 1.
		switch (this.kind)
		{
			case 0:
				CoroutineScope coroutineScope = this.scope;
				return new MessageQueueFlush(state, conversationId, coroutineScope, continuation, 0);
			default:
				CoroutineScope coroutineScope2 = this.scope;
				return new MessageQueueFlush(state, conversationId, coroutineScope2, continuation, 1);
		}
	}

	@Override
	public final Object invoke(Object obj, Object obj2)
	{
		int kind = this.kind;
		CoroutineScope coroutineScope = (CoroutineScope) obj;
		Continuation continuation = (Continuation) obj2;
		switch (kind)
		{
			case 0:
				MessageQueueFlush flush = (MessageQueueFlush) create(coroutineScope, continuation);
				Unit unit = Unit.INSTANCE;
				flush.invokeSuspend(unit);
				return unit;
			default:
				MessageQueueFlush flush2 = (MessageQueueFlush) create(coroutineScope, continuation);
				Unit unit2 = Unit.INSTANCE;
				flush2.invokeSuspend(unit2);
				return unit2;
		}
	}

	@Override
	public final Object invokeSuspend(Object obj)
	{
		int kind = this.kind;
		Unit unit = Unit.INSTANCE;
		switch (kind)
		{
			case 0:
				CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
				ComposeHelpers.throwIfFailure(obj);
				// Starts the real flush as its own coroutine in the stored scope and returns at
				// once without waiting for it.
				CoroutineLauncher.launch(this.scope, null, null, new MessageQueueFlush(state, conversationId, this.scope, null, 1), 3);
				return unit;
			default:
				CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
				ComposeHelpers.throwIfFailure(obj);
				ChatCoordinator chatCoordinator = this.state;
				ConcurrentHashMap.KeySetView cancelledIds = chatCoordinator.cancelledIds;
				MutableStateFlow messages = chatCoordinator.messagesState;
				Mutex mutex = chatCoordinator.mutex;
				// Uses tryLock, not lock: if the mutex is already held, this call leaves the queue
				// untouched and just returns Unit.
				if (mutex.tryLock())
				{
					try
					{
						List queue = (List) messages.getValue();
						// Does nothing while the queue is empty or the coordinator reports
						// processing, so a second run never starts on top of one in progress.
						if (!queue.isEmpty() && !(Boolean) chatCoordinator.processingState.getValue())
						{
							ArrayList arrayList = new ArrayList(CollectionSizes.collectionSizeOrDefault(queue, 10));
							Iterator it = queue.iterator();
							while (it.hasNext())
							{
								arrayList.add(((QueuedTask) it.next()).message);
							}
							// The merge should fold every queued message into one. For example,
							// three queued items that merge to 1 message go on to be sent, while a
							// result of 0 or 2 messages takes the cleanup path.
							List<Message> merged = AppUtils.mergeUserMessages(arrayList);
							if (merged.size() != 1)
							{
								Log.e("MessageQueueExecutor", "Unexpected merge result: " + merged.size() + " messages from " + queue.size() + " queue items, clearing queue to prevent deadlock");
								ArrayList arrayList2 = new ArrayList(CollectionSizes.collectionSizeOrDefault(queue, 10));
								Iterator it2 = queue.iterator();
								while (it2.hasNext())
								{
									arrayList2.add(((QueuedTask) it2.next()).message.getId());
								}
								// The ids come from the snapshot read under the lock, so messages
								// queued afterwards with other ids survive the removal below.
								Set ids = CollectionsKt.toSet(arrayList2);
								Object value;
								ArrayList arrayList4;
								// Compare-and-set loop: it rebuilds the filtered list from the
								// latest value and retries if another writer changed the flow in
								// the meantime, so concurrent appends are not lost.
								do
								{
									value = messages.getValue();
									Iterable<QueuedTask> queued = (List) value;
									arrayList4 = new ArrayList();
									for (QueuedTask queuedTask : queued)
									{
										if (!ids.contains(queuedTask.message.getId()))
										{
											arrayList4.add(queuedTask);
										}
									}
								} while (!messages.compareAndSet(value, arrayList4));
								MutableStateFlow mutableStateFlow = chatCoordinator.stateSource;
								Object value2;
								ArrayList arrayList5;
								// Same retry pattern for the message list, dropping every message
								// whose id was in the queue.
								do
								{
									value2 = mutableStateFlow.getValue();
									Iterable<Message> current = (List) value2;
									arrayList5 = new ArrayList();
									for (Message message2 : current)
									{
										if (!ids.contains(message2.getId()))
										{
											arrayList5.add(message2);
										}
									}
								} while (!mutableStateFlow.compareAndSet(value2, arrayList5));
								chatCoordinator.eventProcessor.emit(new Error("消息队列合并异常，请重试",null));
							}
							else
							{
								Message message = (Message) CollectionsKt.first(merged);
								// The run mode is taken from the last queued item, so the newest
								// request's settings apply to the merged message.
								QueuedTask queuedTask2 = (QueuedTask) CollectionsKt.last(queue);
								RunMode runMode = queuedTask2.config;
								// cancelledIds is reset to exactly the ids of the queued messages
								// sent in this run.
								cancelledIds.clear();
								ArrayList arrayList7 = new ArrayList(CollectionSizes.collectionSizeOrDefault(queue, 10));
								Iterator it3 = queue.iterator();
								while (it3.hasNext())
								{
									arrayList7.add(((QueuedTask) it3.next()).message.getId());
								}
								cancelledIds.addAll(arrayList7);
								String content = message.getContent();
								List<ImageContent> images = message.getImages();
								// Missing images become an empty list, so the task always receives
								// a list.
								if (images == null)
								{
									images = EmptyList.INSTANCE;
								}
								String str = this.conversationId;
								CoroutineScope coroutineScope = this.scope;
								// Clears the streaming text before the launch so the new run
								// starts with empty output; the launched job is kept as activeJob.
								chatCoordinator.textStream.clearStreamingText();
								chatCoordinator.activeJob = CoroutineLauncher.launch(coroutineScope, null, null, new AppTaskLambda(chatCoordinator, content, str, images, runMode, coroutineScope, null, 4), 3);
							}
						}
					}
					finally
					{
						// Unlocking in finally means an exception in the flush can't leave the
						// mutex held and block every later flush.
						mutex.unlock(null);
					}
				}
				return unit;
		}
	}
}
