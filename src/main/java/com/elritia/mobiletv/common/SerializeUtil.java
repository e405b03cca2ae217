/*
 * Writes one object to a file with Java serialization and reads it back as type T. Both methods
 * catch every exception, print it and log through DebugUtil, so a caller sees failure only as a
 * null read or a file that was never written.
 */
package com.elritia.mobiletv.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtil<T>
{
    /**
     * Description 序列化的方法
     * @param file 要写入的对象
     * @param strPath 写入路径
     */
	
    public void writeObject(T file,String strPath)
    {
        try
        {
            // Any file already at the path is deleted first, so the new stream starts from an
            // empty file.
            File downloadFile=new File(strPath);  
            if(downloadFile.exists()) {  
            	downloadFile.delete();
            }
            
            FileOutputStream fos = new FileOutputStream(downloadFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The object and everything it references must be serializable, or this throws and the
            // catch below only logs it.
            oos.writeObject(file);
            oos.flush();
            oos.close();
            
            DebugUtil.debug("节目单数据写入本地成功.路径："+strPath);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            DebugUtil.debug("序列化错误，"+e.getMessage());
        }
    }
    
    /**
     * Description 反序列化的方法
     * @param strPath 读取路径
     * @return 读取到的对象，出错时为null
     */
    public T readObject(String strPath)
    {
    	T t = null;
        
        try
        {
            ObjectInputStream ois = new ObjectInputStream(
                                    new FileInputStream(
                                    new File(strPath)));
            // Because T is erased, this cast checks nothing here; a stored object of the wrong
            // type fails with ClassCastException only where the caller uses the result.
            t = (T)ois.readObject();
            ois.close();
            DebugUtil.debug("W.TV", "反序列化成功.路径："+strPath);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            DebugUtil.debug("W.TV", "反序列化错误，"+e.getMessage());
        }
        
		return t;
    }
}
