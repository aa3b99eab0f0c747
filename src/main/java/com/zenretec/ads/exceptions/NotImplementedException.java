package com.zenretec.ads.exceptions;

/**
 * Exception for signalling that functionality is not implemented yet
 */
@SuppressWarnings("serial")
public class NotImplementedException extends RuntimeException {
	
}
