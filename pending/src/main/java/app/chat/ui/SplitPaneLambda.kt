package app.chat.ui
