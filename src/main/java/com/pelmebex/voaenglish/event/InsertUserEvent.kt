package com.pelmebex.voaenglish.event

import com.valtalia.database.dao.VoaUserInfo

/** A user was signed in and stored (info), or signed out (null). */
class InsertUserEvent(val info: VoaUserInfo?)
