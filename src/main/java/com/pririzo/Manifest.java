package com.pririzo;

/** 
 * このクラスは自動生成したため編集しないでください。
 */
public final class Manifest {

	/**
	 * マニフェストで定義されているパーミッション
	 */
	public static final class permission {
		// GCM用パーミッション
		public static final String C2D_MESSAGE = "com.pririzo.permission.C2D_MESSAGE";
	}
}
