/*
 * Boxed Long keeps a missing figure apart from a real zero; ForumManager fills each one.
 */
package com.wellaren.data.forum;

/** The forum's figures; a figure that the forum does not send is null. */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
