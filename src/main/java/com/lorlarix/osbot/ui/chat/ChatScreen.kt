/*
 * Builds the chat UI on top of ChatViewModel. ChatScreen collects the view model's flows, starts
 * the conversation and passes values down to MessageList, which renders each message with
 * MessageItem. It also feeds ChatInputBar, which sends text, queued images and voice gestures back
 * as view-model calls. Images come from the photo picker or the camera: takePhoto inserts a
 * MediaStore entry and stores its URI before the camera starts, and the camera callback reads that
 * URI back, falls back to what the result carries, and then clears it. Every image becomes an
 * ImageContent of base64 bytes and a MIME type, which ImageRow decodes again for thumbnails.
 * Permission and consent requests held in the UI state are shown as a system prompt or a dialog,
 * and the answers go back through the request's callbacks.
 */
package com.lorlarix.osbot.ui.chat

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalView
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import app.chat.ui.AttachmentMenuEffect
import app.chat.ui.overlayVisibility
import java.io.ByteArrayOutputStream
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Image
import android.graphics.BitmapFactory
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import app.chat.state.ConsentRequestState
import app.chat.state.PermissionRequestState
import app.chat.ui.Markdown
import app.chat.ui.ToolCallCard
import app.theme.AppTheme
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole

/** At most this many images wait to be sent with one message. */
private const val MAX_IMAGES = 9

/**
 * The chat screen: the message list (or [emptyContent] while nothing was said and nothing runs),
 * the reply as it streams, the input bar, and the permission and consent dialogs the running tools
 * raise. It starts [viewModel] on [conversationId] with its history.
 */
@Composable
fun ChatScreen(
    viewModel: ChatViewModel,
    modifier: Modifier = Modifier,
    conversationId: String = "default_conversation",
    emptyContent: @Composable (Modifier) -> Unit = {},
) {
    // Each flow is collected as Compose state, so every new value from the view model recomposes
    // the screen; the queued images, streamed text and streamed reasoning passed down below come
    // from these flows.
    val state by viewModel.immutableUiState.collectAsState()
    val input by viewModel.immutableInputState.collectAsState()
    val images by viewModel.immutableQueuedTasks.collectAsState()
    val streaming by viewModel.mutableActiveTasks.collectAsState()
    val reasoning by viewModel.mutableActiveThoughts.collectAsState()
    val voiceMode by viewModel.voiceMode.collectAsState()
    val voiceText by viewModel.voiceText.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Keyed on conversationId, so the view model is started once per id and again only when the id
    // changes, not on every recomposition.
    LaunchedEffect(conversationId) { viewModel.start(conversationId, true) }
    // Keyed on the error value itself, so a snackbar appears each time the error changes to a new
    // non-null text; the same text set twice in a row shows only once, and null shows nothing.
    LaunchedEffect(state.error) { state.error?.let { snackbar.showSnackbar(it) } }

    // Up to nine pictures from the photo picker, each read into a base64 image.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_IMAGES)) { uris ->
        uris.forEach { uri -> readImage(context, uri)?.let(viewModel::addImage) }
    }
    // The camera writes to the URI stored before it starts; a result without a written photo
    // gives the picked image or the thumbnail it carries. The stored URI is cleared either way.
    val photoUri = remember { mutableStateOf<String?>(null) }
    // The result is checked in a fixed order: the photo written to the stored URI, then a URI in
    // the result intent, then a "data" bitmap extra; the first one found is queued. Example: the
    // user backs out of the camera, the stored entry holds zero bytes, its base64 is empty so
    // photo is null, the entry is deleted, the intent carries nothing, and no image is added.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val photo = photoUri.value?.let { runCatching { readImage(context, Uri.parse(it)) }.getOrNull() }?.takeIf { it.base64Data.isNotEmpty() }
        // An entry the camera did not fill would otherwise stay in MediaStore, so it is deleted
        // here; a failing delete is swallowed by runCatching.
        if (photo == null) photoUri.value?.let { runCatching { context.contentResolver.delete(Uri.parse(it), null, null) } }
        (photo ?: result.data?.data?.let { readImage(context, it) } ?: (result.data?.extras?.get("data") as? Bitmap)?.let {
            // A thumbnail bitmap has no backing file, so it is compressed to JPEG at quality 90 of
            // 100 and base64-encoded without line breaks, the same encoding readImage produces.
            val output = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 90, output)
            ImageContent(Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP), "image/jpeg")
        })?.let(viewModel::addImage)
        // Cleared even when nothing was added, so a later camera result cannot pick up an earlier
        // photo's URI.
        photoUri.value = null
    }
    var attachMenuOpen by remember { mutableStateOf(false) }
    val anchor = remember { mutableStateOf<View?>(null) }
    // Written on every recomposition, so the attachment menu anchors to the View that currently
    // hosts this screen.
    anchor.value = LocalView.current
    // With no trailing lambda, the value built by AttachmentMenuEffect is the effect itself;
    // because it is keyed on attachMenuOpen, it is disposed and run again each time the menu opens
    // or closes, and it receives the actions for the camera, for closing the menu and for the
    // image-only picker.
    DisposableEffect(attachMenuOpen, AttachmentMenuEffect(
        attachMenuOpen, isSystemInDarkTheme(), context, anchor, { takePhoto(context, camera, photoUri) },
        { attachMenuOpen = false }, { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
    ))

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // While there are no messages and no turn runs, emptyContent fills the space above the
            // input bar; once a turn starts, the list shows even before any message exists, so the
            // streaming reply has a place.
            if (state.messages.isEmpty() && !state.isProcessing) {
                emptyContent(Modifier.weight(1f).fillMaxWidth())
            } else {
                MessageList(state.messages, streaming, reasoning, state.isProcessing, viewModel::stopGeneration, Modifier.weight(1f))
            }
            // canAddImage turns false at MAX_IMAGES, so with 9 images queued the attach button is
            // disabled; onSlide writes the finger's window position straight into the voice
            // state's editFlow.
            ChatInputBar(
                value = input,
                onValueChange = viewModel::updateInput,
                onSend = viewModel::sendMessage,
                onAttach = { attachMenuOpen = true },
                canAddImage = images.size < MAX_IMAGES,
                pendingImages = images,
                onRemoveImage = viewModel::removeImage,
                isProcessing = state.isProcessing,
                onStop = viewModel::stopGeneration,
                voiceMode = voiceMode,
                onToggleVoiceMode = viewModel::toggleInputMode,
                onPressStart = viewModel::startVoiceInput,
                onRelease = viewModel::releaseVoiceInput,
                onSlide = { viewModel.voiceState.editFlow.value = it },
            )
        }
        // Declared after the column, so the snackbar draws over the bottom of the screen, and the
        // voice overlay, declared last, draws over everything.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
        overlayVisibility(viewModel.voiceState, voiceText, armed = false)
    }
    // Outside the Box: each request UI is composed only while the UI state holds its request, and
    // it leaves composition once the view model clears it.
    state.pendingPermission?.let { PermissionRequest(it) }
    state.consentRequest?.let { ConsentDialog(it) }
}

/**
 * Lists the conversation for ChatScreen, keeping its own scroll state and following the newest
 * content.
 */
@Composable
fun MessageList(
    messages: List<Message>,
    streamingText: String,
    reasoningText: String,
    isProcessing: Boolean,
    onStopTool: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    // Messages with the TOOL role are filtered out before rendering, so the size and keys below
    // refer to this filtered list.
    val shown = messages.filter { it.role != MessageRole.TOOL }
    // Runs again whenever the number of shown messages changes or the streamed text grows, and
    // jumps to the last item, which is the streaming item while one exists; the count comes from
    // the last measured layout, so with 0 items nothing scrolls.
    LaunchedEffect(shown.size, streamingText.length) {
        val count = listState.layoutInfo.totalItemsCount
        if (count > 0) listState.scrollToItem(count - 1)
    }
    LazyColumn(modifier.fillMaxWidth(), listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keys are message ids, so ids must be unique and none may equal "streaming", the key of
        // the temporary item below.
        items(shown, key = { it.id }) { MessageItem(it, onStopTool) }
        // The temporary reply appears only while a turn runs and some text or reasoning has
        // arrived; empty reasoning is passed as null so no reasoning block is drawn.
        if (isProcessing && (streamingText.isNotEmpty() || reasoningText.isNotEmpty())) {
            item(key = "streaming") {
                MessageItem(Message("streaming", MessageRole.ASSISTANT, streamingText, reasoningContent = reasoningText.ifEmpty { null }), onStopTool)
            }
        }
    }
}

/** One message: the user's on the right in a bubble; the assistant's with its reasoning, text and tool cards. */
@Composable
fun MessageItem(message: Message, onStopTool: () -> Unit) {
    // Only USER messages align to the end and use a bubble; every other role that reaches here is
    // laid out as an assistant message.
    val user = message.role == MessageRole.USER
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        horizontalAlignment = if (user) Alignment.End else Alignment.Start,
    ) {
        // Reasoning that is null or only whitespace shows no block.
        message.reasoningContent?.takeIf { it.isNotBlank() }?.let { ReasoningBlock(it) }
        // Images inside a sent message get no remove button, since onRemove is null.
        message.images?.let { ImageRow(it, null) }
        // Assistant content is trimmed and passed to Markdown even when it is empty, for example
        // when a message carries only tool calls.
        if (!user) {
            Markdown(message.content.trim(), baseStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight(330), lineHeight = 26.sp), baseFontWeight = FontWeight(450), baseColor = AppTheme.colors.textPrimary)
        } else if (message.content.isNotEmpty()) {
            // User text shows only when non-empty, so a message of images alone shows just the
            // thumbnails; the bubble is capped at 300 dp wide.
            Text(
                message.content,
                modifier = if (user) Modifier.widthIn(max = 300.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(16.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp) else Modifier,
                fontSize = 15.sp,
            )
        }
        // Every tool call gets a card whose stop action is the same onStopTool callback, which
        // ChatScreen wires to stopGeneration.
        message.toolCalls?.forEach { call ->
            ToolCallCard(call, onStop = onStopTool, onImageClick = null, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/** The model's reasoning: one line while collapsed, the whole text once tapped. */
@Composable
fun ReasoningBlock(text: String) {
    // Remembered but not saved, so the block starts collapsed again whenever its list item leaves
    // and re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(vertical = 4.dp)) {
        Text("思考过程", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // When collapsed, line breaks become spaces and the text is cut to one line, so
        // "plan\nstep 1" shows as "plan step 1"; when expanded, the original text keeps its
        // breaks.
        Text(
            if (expanded) text else text.trim().replace('\n', ' '),
            maxLines = if (expanded) Int.MAX_VALUE else 1,
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The input bar: the images waiting to be sent, the text field (or, in voice mode, press-to-talk,
 * which reports the finger's window position through [onSlide]), the attach and voice/keyboard
 * buttons, and send, or stop while a turn runs.
 */
@Composable
fun ChatInputBar(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    onSend: () -> Unit,
    onAttach: () -> Unit,
    canAddImage: Boolean,
    pendingImages: List<ImageContent>,
    onRemoveImage: (Int) -> Unit,
    isProcessing: Boolean,
    onStop: () -> Unit,
    voiceMode: Boolean,
    onToggleVoiceMode: () -> Unit,
    onPressStart: () -> Unit,
    onRelease: () -> Unit,
    onSlide: (Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth().padding(8.dp)) {
        // Queued images sit above the controls, each with a remove button that passes its index to
        // onRemoveImage.
        if (pendingImages.isNotEmpty()) ImageRow(pendingImages, onRemoveImage)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Disabled once the queue is full, as ChatScreen decides through canAddImage.
            IconButton(onClick = onAttach, enabled = canAddImage) { Icon(Icons.Filled.Add, contentDescription = "图片") }
            if (voiceMode) {
                // The press area's last layout coordinates, needed to turn pointer positions into
                // window positions.
                var bounds by remember { mutableStateOf<LayoutCoordinates?>(null) }
                Box(
                    Modifier.weight(1f).height(48.dp).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(24.dp))
                        .onGloballyPositioned { bounds = it }
                        .pointerInput(Unit) {
                            // One press works like this: the first down starts voice input, every
                            // later event of the first pointer reports its window position, and
                            // the loop ends when that pointer lifts, after which release fires.
                            // The lift position is reported too, because the do-while reports
                            // before it checks pressed. Before the first layout, bounds is null
                            // and positions are skipped, while start and release still fire.
                            awaitEachGesture {
                                awaitFirstDown()
                                onPressStart()
                                do {
                                    val change = awaitPointerEvent().changes.first()
                                    bounds?.let { onSlide(it.localToWindow(change.position)) }
                                } while (change.pressed)
                                onRelease()
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) { Text(stringResource(R.string.voice_press_to_talk)) }
            } else {
                // maxLines 5 limits the field's height; longer text scrolls inside it.
                OutlinedTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(stringResource(R.string.voice_input_hint)) },
                    maxLines = 5,
                )
            }
            // Shows the keyboard icon in voice mode and the voice icon otherwise, so the icon
            // names the mode a tap switches to.
            IconButton(onClick = onToggleVoiceMode) {
                if (voiceMode) Icon(Icons.Filled.Keyboard, contentDescription = stringResource(R.string.keyboard))
                else Icon(painterResource(R.drawable.ic_input_voice), contentDescription = stringResource(R.string.voice_input))
            }
            // While a turn runs, stop replaces send, so no new message can be sent until the turn
            // ends.
            if (isProcessing) {
                IconButton(onClick = onStop) { Icon(Icons.Filled.Stop, contentDescription = stringResource(R.string.stop)) }
            } else {
                // Send needs non-blank text or at least one queued image: "  " alone keeps it
                // disabled, while "  " with one image enables it.
                IconButton(onClick = onSend, enabled = value.text.isNotBlank() || pendingImages.isNotEmpty()) {
                    Icon(Icons.Filled.Send, contentDescription = stringResource(R.string.send))
                }
            }
        }
    }
}

/** Thumbnails of [images]; with [onRemove], each has a button that removes it. */
@Composable
fun ImageRow(images: List<ImageContent>, onRemove: ((Int) -> Unit)?) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        itemsIndexed(images) { index, image ->
            Box(Modifier.size(64.dp)) {
                // The decoded bytes are remembered per image and the bitmap per byte array, so
                // thumbnails are not decoded again on each recomposition.
                val bytes = remember(image) { Base64.decode(image.base64Data, Base64.DEFAULT) }
                val bitmap = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
                // Bytes that are not a decodable image give a null bitmap; the box then stays
                // empty but keeps its remove button.
                if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = null, Modifier.fillMaxSize())
                if (onRemove != null) {
                    // Passes the image's position in the list at composition time; the caller
                    // removes by that index.
                    IconButton(onClick = { onRemove(index) }, Modifier.align(Alignment.TopEnd).size(20.dp)) {
                        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cancel))
                    }
                }
            }
        }
    }
}

/** Asks Android for the permission a tool needs and hands the answer back. */
@Composable
fun PermissionRequest(request: PermissionRequestState) {
    // The launcher forwards the system's grant result, true or false, to the request's callback.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { request.onResult(it) }
    // Keyed on the request object, so each new request launches the system prompt once and
    // recomposition does not launch it again.
    LaunchedEffect(request) { launcher.launch(request.permission) }
}

/** Asks the user to allow an action a tool is about to take. */
@Composable
fun ConsentDialog(consent: ConsentRequestState) {
    // Dismissing the dialog by tapping outside or pressing back counts as a denial, the same as
    // the cancel button.
    AlertDialog(
        onDismissRequest = consent.onDeny,
        confirmButton = { TextButton(onClick = consent.onApprove) { Text(stringResource(R.string.confirm_action)) } },
        dismissButton = { TextButton(onClick = consent.onDeny) { Text(stringResource(R.string.cancel)) } },
        title = { Text(consent.action) },
        text = { Text(consent.details) },
    )
}

/**
 * Inserts a new picture into MediaStore, stores its URI in [uriState] and asks the camera to write
 * it; when the insert fails nothing starts.
 */
private fun takePhoto(context: android.content.Context, launcher: ActivityResultLauncher<Intent>, uriState: MutableState<String?>) {
    // The entry is inserted first so the camera has a content URI to write into, and the URI is
    // stored before launch so the result callback in ChatScreen can read or delete it.
    try {
        // The keys are MediaStore column names: a display name built from the current time in
        // milliseconds, the JPEG type, and a folder under Pictures.
        val contentValues = android.content.ContentValues().apply {
            put("_display_name", "photo_" + System.currentTimeMillis() + ".jpg")
            put("mime_type", "image/jpeg")
            put("relative_path", "Pictures/Osbot")
        }
        val photoUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // A null insert result gives no URI to write to, so the camera is not started.
        if (photoUri != null) {
            uriState.value = photoUri.toString()
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                // Gives the camera app read and write access to the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            launcher.launch(intent)
        }
    } catch (e: Exception) {
        // Any failure while inserting or launching is only logged, and no image is queued.
        android.util.Log.e("ImagePicker", "Failed to launch camera", e)
    }
}

/**
 * Reads every byte of the content, encodes it as single-line base64, and takes the resolver's MIME
 * type, falling back to image/jpeg; it returns null when no stream can be opened.
 */
private fun readImage(context: android.content.Context, uri: Uri): ImageContent? =
    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }?.let { bytes ->
        ImageContent(Base64.encodeToString(bytes, Base64.NO_WRAP), context.contentResolver.getType(uri) ?: "image/jpeg")
    }
