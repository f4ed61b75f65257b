package app.browser
