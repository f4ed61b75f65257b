package app.agent.event;

import app.chat.ChatUiSupport;

import md.EnumEntries;

public enum StopReason {
   
   STOP,
   
   MAX_ITERATIONS,

   ERROR,

   USER_CANCELLED;
   
   /**
    * Entries list is built once at class load from values().
    */
   private static final EnumEntries entries = ChatUiSupport.enumEntries(values());
   
   public static EnumEntries getEntries() {
      return entries;
   }
   
}
