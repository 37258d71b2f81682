package com.lorralor.mycard.unity;

public enum Environment {
	Sandbox,    //沙盒환경
	
	Production  //실환경
}
