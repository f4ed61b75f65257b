package app.conversation

import android.util.Log
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.room.RoomTransactions
import app.storage2.ConversationEntity
import com.lorlarix.osbot.agent.model.Message
import kotlinx.coroutines.flow.first
import java.util.concurrent.Callable

/**
 * Manages conversation persistence operations.
 * 
 * Responsibilities:
 * - Creating/getting conversations
 * - Saving messages to database
 * - Loading messages from persistent storage
 */
class ConversationManager(
    private val conversationRepository: MessageRepository,
    private val settingsRepository: LlmSettingsRepository
) {
    
    /**
     * Gets or creates a conversation and returns it.
     * 
     * @param conversationId The conversation ID to get or create
     * @param initialTitle Optional initial title if creating new conversation
     * @return The ConversationEntity
     */
    suspend fun getOrCreateConversation(conversationId: String, initialTitle: String? = null): ConversationEntity {
        // An existing conversation is returned as stored; initialTitle only applies to a new one.
        val existingConversation = conversationRepository.getConversation(conversationId)
        if (existingConversation != null) return existingConversation

        // createdAt and updatedAt read the clock separately, so they can differ slightly.
        val newConversation = ConversationEntity(
            id = conversationId,
            title = initialTitle ?: "新对话",
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis()
        )
        // Insert the new conversation through the conversation DAO's database
        val conversationDao = conversationRepository.conversationDao
        // The insert runs through the DAO's own database via RoomTransactions.
        RoomTransactions.execute(conversationDao.database, Callable { conversationDao.conversationInsertAdapter.insert(newConversation) })
        Log.d("ConversationManager", "Created new conversation: $conversationId")
        return newConversation
    }
    
    /**
     * Saves new messages to the database, trims old messages to the configured
     * context window and updates the conversation timestamp.
     * 
     * @param newMessages List of new messages to save
     * @param conversationId The conversation ID
     */
    suspend fun saveNewMessages(newMessages: ArrayList<Message>, conversationId: String) {
        // An empty list returns here, so neither the trim nor the timestamp update runs.
        if (newMessages.isEmpty()) return
        
        // Save messages to database
        conversationRepository.saveMessages(newMessages, conversationId)
        Log.d("ConversationManager", "Saved ${newMessages.size} new messages to database")

        // Cleanup old messages to maintain context window size
        val contextWindow = settingsRepository.contextWindowSetting.first()
        // Trimming runs after the save, so the messages just written count toward the context
        // window. The window size is read once, as the first value the settings flow emits.
        conversationRepository.trimMessages(conversationId, contextWindow)
        
        // Update conversation timestamp
        updateConversationTimestamp(conversationId)
    }

    /**
     * Saves messages for a conversation to the database.
     */
    suspend fun saveMessages(messages: ArrayList<Message>, conversationId: String) {
        // Unlike saveNewMessages, this neither trims nor touches the timestamp, and an empty list
        // is still passed to the repository.
        conversationRepository.saveMessages(messages, conversationId)
        Log.d("ConversationManager", "Saved ${messages.size} messages for conversation $conversationId")
    }
    
    /**
     * Saves a user message to the database and returns the updated full message list.
     * 
     * @param userMessage The user message to save
     * @param conversationId The conversation ID
     * @return Updated list of all messages in this conversation
     */
    suspend fun saveUserMessage(userMessage: Message, conversationId: String): MutableList<Message> {
        // Save message to database
        conversationRepository.saveMessage(userMessage, conversationId)
        Log.d("ConversationManager", "Saved user message to database")
        
        // Load all messages from database
        val messages = conversationRepository.observeMessages(conversationId).first()
        Log.d("ConversationManager", "Loaded ${messages.size} messages from database")
        
        // Update conversation timestamp
        updateConversationTimestamp(conversationId)
        
        // The list is a new mutable copy of the first snapshot read after the save.
        return messages.toMutableList()
    }
    
    /**
     * Updates the conversation's updated_at timestamp.
     */
    suspend fun updateConversationTimestamp(conversationId: String) {
        // A missing conversation is skipped silently; it is never created here.
        val conversation = conversationRepository.getConversation(conversationId) ?: return
        val updated = conversation.withUpdatedAt(System.currentTimeMillis())
        conversationRepository.saveConversation(updated)
    }

    /** The stored messages of a conversation, oldest first, as they change. */
    fun loadConversation(conversationId: String) = conversationRepository.observeMessages(conversationId)
}
