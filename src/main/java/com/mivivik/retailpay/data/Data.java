/*
 * Runtime field annotation that marks which fields the data handlers map, under what key name, and
 * whether to skip them in SQL or JSON mode.
 */
package com.mivivik.retailpay.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Data {
	
	public boolean primaryKey() default false;
	public boolean autoIncrement() default false;
	
	/**
	 * Empty keeps the Java field name as the column name.
	 */
	public String name() default "";
	
	public boolean sqlIgnore() default false;
	public boolean jsonIgnore() default false;
	
}
