/*
 * Common contract for the statement builders: execute builds the SQL, runs it through an Executor
 * and returns a result typed per statement, passing network, I/O and cipher exceptions straight
 * through.
 */
package com.mob.storage.actions;

import com.mob.MobCommunicator;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public interface Action <T> {

	public T execute() throws MobCommunicator.NetworkError, IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException;
	
}
