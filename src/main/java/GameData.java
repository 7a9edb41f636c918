/*
 * Holds shared static game data and helpers. It has a table of menu and help strings read by
 * index, and a first-quadrant sine table behind integer sin and cos, which return values scaled by
 * 10000. It also has a record-store helper that reads or rewrites the first record of a named
 * store, and a builder for per-chapter level layouts. Missile turns an angle in degrees into a
 * velocity by multiplying by cos or sin and dividing by 10000.
 */
import javax.microedition.rms.RecordStore;

public final class GameData {
	public static byte level = 1;
	public static final byte[] menuOrder = {0, 1, 2, 3, 4};
	
	/**
	 * Entries are fetched by position through getText, so the order, including the empty slots,
	 * fixes every index; inserting or removing an entry shifts each later index.
	 */
	private static final String[] texts =  {
		"\u5f00\u59cb\u6e38\u620f",
        "\u7ee7\u7eed\u6e38\u620f",
        "\u6392\u884c\u699c", 
        "\u5e2e\u52a9\u8bf4\u660e",
        "\u9000\u51fa",                   //0,1,2,3,4,
                                   
        "",				                  
		"\u5e2e\u52a9\u8bf4\u660e", 
        "\u6e38\u620f\u8bf4\u660e\uff1a\n\u5170\u897f\u5a1c\u662f\u5168\u5c9b\u4e0a\u6700\u7f8e\u4e3d\u7684\u516c\u4e3b\uff0c\u5979\u4e0e\u4e00\u4f4d\u8fdc\u9053\u800c\u6765\u7684\u82f1\u4fca\u738b\u5b50\u76f8\u7231\u4e86\uff0c\u8fd9\u4ee4\u5168\u5c9b\u4e0a\u4e0b\u9ad8\u5174\u7684\u5927\u4e8b\u5374\u88ab\u6d77\u5e95\u7f8e\u8273\u7684\u675c\u65af\u6240\u5ac9\u5992\u4e86\uff0c\u5979\u7528\u6d77\u5e95\u9ed1\u8840\u73cd\u73e0\u5c06\u738b\u5b50\u62a2\u8d70\uff0c\u5c06\u516c\u4e3b\u53d8\u6210\u4eba\u9c7c\uff0c\u8ba9\u4e24\u9897\u76f8\u7231\u7684\u5fc3\u4e0d\u80fd\u5728\u4e00\u8d77\u4e86\uff0c\u5316\u4e3a\u7684\u4eba\u9c7c\u516c\u4e3b\u5728\u6d77\u795e\u7684\u5e2e\u52a9\u4e0b\uff0c\u51b3\u5b9a\u6253\u8d25\u90aa\u6076\u7684\u675c\u65af\uff0c\u8425\u6551\u738b\u5b50\uff0c\u4e5f\u6062\u590d\u81ea\u5df1\u7684\u539f\u8eab\u3002\n\n\u6e38\u620f\u89c4\u5219\uff1a\n\u6e38\u620f\u5206\u4e09\u5173\uff0c\u6bcf\u5173\u90fd\u6709\u5173\u5e95\uff0c\u968f\u7740\u5173\u5361\u7684\u53d8\u5316\uff0c\u96be\u5ea6\u4f1a\u9010\u6e10\u589e\u52a0\uff0c\u4e09\u4e2a\u5173\u5e95\u90fd\u6253\u901a\u4e86\uff0c\u5219\u6e38\u620f\u901a\u5173\uff0c\u53d6\u5f97\u80dc\u5229\u3002\n\n\u64cd\u4f5c\u8bf4\u660e\uff1a\n\u624b\u673a\u952e2\u4e0a8\u4e0b4\u5de66\u53f3\n9\u653e\u4fdd\u9669\n\u5de6\u8f6f\u952e\uff1a\u8fd4\u56de\u4e3b\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\u6682\u505c/\u7ee7\u7eed\n\n",                
		"", 
        "",
        "",
        
        "\u6309\u4efb\u610f\u952e\u7ee7\u7eed",        
        "",
        "",
        "",     			
        
        "\u901a\u5173",
        "\u8fd4\u56de",	   
        "\u58f0\u97f3",							
        "\u8bf7\u7a0d\u5019...",
        "\u786e\u5b9a",				
        "\u80dc\u5229",      	
                                   
        "\u8bf7\u8f93\u5165\u59d3\u540d",			
        "",
        "",
        "",
        
        "\u5f00",				  		
		"\u5173",
		"",
		""
	};	
	
	/**
	 * Holds 91 entries, index i being the sine of i degrees times 10000, from 0 at 0 up to 10000
	 * at 90; sin and cos fold every other angle onto this range.
	 */
	private static final short[] sineTable =
    {
        0, 175, 349, 524, 698, 872, 1045, 1219,
        1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588,
        2756, 2924, 3090, 3255, 3420, 3584, 3746, 3907,
        4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150,
        5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293,
        6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314,
        7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192,
        8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910,
        8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455,
        9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816,
        9848, 9877, 9902, 9925, 9945, 9962, 9976, 9986,
        9994, 9998, 10000
	};
	
	/**
	 * There is no bounds check, so an index outside 0 to texts.length - 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String getText(int index) {
		return texts[index];
	}
	
	/**
	 * Angles above 360 are reduced with %, while 360 itself falls through to the last branch as
	 * -sineTable[0], which is 0.
	 */
	public static final short sin(int angle) {
		if (angle > 360 ) {
			angle = angle % 360;
		}
		// Example of the folding: 120 degrees returns sineTable[60], 8660, and 200 degrees takes
		// the third branch and returns -sineTable[20], -3420.
		if (angle < 180) {
			if (angle < 90 ) {
				return sineTable[angle];  				
			} else {
				return sineTable[180 - angle];
			}
		} else { // >= 180
			if (angle < 270) {
				return (short)(-sineTable[angle - 180]);
			} else {
				return (short)(-sineTable[360 - angle]);
			}
		}
	}
	
	/**
	 * Same folding as sin but mirrored about 90 degrees: 120 returns -sineTable[30], -5000, 300
	 * returns sineTable[30], 5000, and 360 lands in the last branch as sineTable[90], 10000.
	 */
	public static final short cos(int angle) {
		if (angle > 360 ) {
			angle = angle % 360;
		}		
		if (angle < 180 ) {
			if (angle < 90) {
				return sineTable[90 - angle];
			} else {
				return (short)(- sineTable[angle - 90]);
			}
		} else {
		    if (angle < 270) {
		    	return (short)(- sineTable[270 - angle]);
		    } else {
		    	return sineTable[angle - 270];
		    }
		}
	}

	// read == true: reads record 1; read == false: recreates the store holding data
	public static final byte[] accessRecord(boolean read, byte[] data, String name) {
		// A write always returns null, and every exception is swallowed, so a failed read and an
		// empty store also both give null.
		byte[] ret = null;
		if (data == null && !read) {
			return null;
		}
		// Deleting first normally leaves the reopened store empty, so the write takes the
		// addRecord path and the data becomes record 1; a failed delete, such as for a store that
		// does not exist yet, is ignored.
		if (!read) {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
		}
		try {
			// The true argument creates the store when absent, so reading a store that does not
			// exist leaves a new empty store behind and returns null.
			RecordStore db = RecordStore.openRecordStore(name, true);
			if (db.getNumRecords() == 0) {
				if (!read) {
					db.addRecord(data, 0, data.length);	
				}	
			} else {
				if (read) {
					ret = db.getRecord(1);
				} else {
					// Reached for a write only when the delete above failed and records remain;
					// record 1 is then overwritten in place.
					db.setRecord(1, data, 0, data.length);		
				}	
			}
			db.closeRecordStore();	
		} catch (Exception e) {}
		return ret;
	}
	
	//章 小关
	public static byte[][][] getLevelLayout(int chapt) {
	    byte[][][] layout = null;
        byte[][] section1 = {{20}, {-1, 13, 0}};
        byte[][] section2 = {{20}, {10, 1, 3}};
		switch (chapt) {
		case 1:
		    layout = new byte[][][] {section1, section2};
			break;
		case 2:
		    layout = new byte[][][] {section1, section2};
			break;
		case 3:
		    layout = new byte[][][] {section1, section2};
			break;
		}
		return layout;
	}
}
