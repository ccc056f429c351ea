package com.dy.android.CoreTypes;

public interface NSCopying {

	/**
	* Returns a new instance that's a copy of the receiver.
	*
	* You must override this method to add NSCopying protocol support to your class. The
	* NSCopying protocol specifies that the class of a returned copy needs to be the same
	* as the class of the receiver
	**/
	public abstract Object copy();
	
}
