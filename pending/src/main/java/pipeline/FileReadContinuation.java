/*
 * Resumption frame for ConnectContinuation.readFromFile, with fields for a FileInputStream and an
 * owner reference. On resume it stores the result in readValue, sets the high bit of readState and
 * re-enters readFromFile on readSource.
 */
package pipeline;

import java.io.FileInputStream;

import ld.ContinuationImpl;

public final class FileReadContinuation extends ContinuationImpl {
   
   public Object readValue;
   
   public final ConnectContinuation readSource;
   
   public FileInputStream readStream;
   
   public ConnectContinuation readOwner;
   
   public int readState;
   
   public FileReadContinuation(ConnectContinuation readSource, ContinuationImpl completion) {
      super(completion);
      this.readSource = readSource;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
readValue = result;
      readState |= 0x80000000;
      return readSource.readFromFile(this);
   }
   
}
