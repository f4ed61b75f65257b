/*
 * Resumption frame for ConnectContinuation.writeToFile, with fields for a target File and two
 * FileOutputStream objects. On resume it records the result in writeValue, sets the high bit of
 * writeState and calls writeToFile on writeSource with null and itself.
 */
package pipeline;

import java.io.File;
import java.io.FileOutputStream;

import ld.ContinuationImpl;

public final class FileWriteContinuation extends ContinuationImpl {
   
   public Object writeValue;
   
   public final ConnectContinuation writeSource;
   
   public ConnectContinuation writeOwner;
   
   public int writeState;
   
   public File writeFile;
   
   public FileOutputStream writeBackup;
   
   public FileOutputStream writeStream;
   
   public FileWriteContinuation(ConnectContinuation writeSource, ContinuationImpl completion) {
      super(completion);
      this.writeSource = writeSource;
   }
   
   @Override
   public final Object invokeSuspend(Object result) {
writeValue = result;
      writeState |= 0x80000000;
      return writeSource.writeToFile(null,this);
   }
   
}
