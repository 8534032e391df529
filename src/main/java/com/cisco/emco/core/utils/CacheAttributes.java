/*
 * Mutable holder for one cache level's settings: absolute and idle lifetimes in seconds, a spool
 * flag, a maximum size, a logging flag and a loader name. In CacheUtils only the two lifetimes are
 * read; when both are zero, the lookup falls back to the next level up.
 */
package com.cisco.emco.core.utils;

public class CacheAttributes{

		/**
		 * Lifetimes are in seconds; CacheUtils.get multiplies them by 1000 to compare against
		 * millisecond ages.
		 */
		private int m_iSecondsToLive,m_iIdleSecondsToLive,m_iMaxSize;
		private boolean m_bSpoolToDisk,m_bEnableLogging;
		private String m_sLoader;

		/**
		 * Leaves both lifetimes at 0, the flags false and the loader null, which CacheUtils treats
		 * as having no expiry of its own.
		 */
		public CacheAttributes(){
		}

		/**
		 * Argument order differs from field order: SpoolToDisk comes before MaxSize here.
		 */
		public CacheAttributes(	int SecondsToLive,
								int IdleSecondsToLive,
								boolean SpoolToDisk,
								int MaxSize,
								boolean EnableLogging,
								String Loader){
			m_iSecondsToLive      = SecondsToLive      ;
			m_iIdleSecondsToLive  = IdleSecondsToLive  ;
			m_bSpoolToDisk        = SpoolToDisk        ;
			m_iMaxSize            = MaxSize            ;
			m_bEnableLogging      = EnableLogging      ;
			m_sLoader             = Loader             ;
		}
		public void setSecondsToLive(int aSecondsToLive){
			m_iSecondsToLive = aSecondsToLive;
		}
		public void setIdleSecondsToLive(int aIdleSecondsToLive){
			m_iIdleSecondsToLive = aIdleSecondsToLive;
		}
		public void setSpoolToDisk(boolean aSpoolToDisk){
			m_bSpoolToDisk = aSpoolToDisk;
		}
		public void setMaxSize(int aMaxSize){
			m_iMaxSize = aMaxSize;
		}
		public void setEnableLogging(boolean aEnableLogging){
			m_bEnableLogging = aEnableLogging;
		}
		public void setLoader(String aLoader){
			m_sLoader = aLoader;
		}
		public int getSecondsToLive(){
			return m_iSecondsToLive;
		}
		public int getIdleSecondsToLive(){
			return m_iIdleSecondsToLive;
		}
		public boolean getSpoolToDisk(){
			return m_bSpoolToDisk;
		}
		public int getMaxSize(){
			return m_iMaxSize;
		}
		public boolean getEnableLogging(){
			return m_bEnableLogging;
		}
		public String getLoader(){
			return m_sLoader;
		}
	}
