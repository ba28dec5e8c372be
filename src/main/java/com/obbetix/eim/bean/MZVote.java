/*
 * Models a vote as an activity event: a voted flag, whether earlier votes may be overwritten or
 * deleted, and whether several choices are allowed, plus the options and the recorded ballots.
 * Each MZVoteOption carries its own count and voter lists, and each Vote records one user's chosen
 * options as strings. The class only stores what it is given; no count is derived from the
 * ballots.
 */
package com.obbetix.eim.bean;

import java.util.ArrayList;
import java.util.List;

public class MZVote extends MZActivityEvent
{
    private boolean voted;
    private boolean overwritable;       // Whether the previous votes can be overwritten
    private boolean deletable;
    private boolean multiChoice;        // Whether multiple choices are allowed
    /**
     * Overrides the event's count with this class's own field; it is not computed from options or
     * votes.
     */
    private int memberCount;
    private String owner;
    /**
     * Options start as an empty list, while votes stays null until setVotes is called, so callers
     * must check votes for null.
     */
    private List<MZVoteOption> options = new ArrayList<>();
    private List<Vote> votes;


    public boolean isVoted()
    {
        return voted;
    }

    public void setVoted(boolean voted)
    {
        this.voted = voted;
    }

    public void setOverwritable(boolean allow)
    {
        overwritable = allow;
    }

    public boolean isDeletable()
    {
        return deletable;
    }

    public void setDeletable(boolean deletable)
    {
        this.deletable = deletable;
    }

    public boolean isMultiChoice()
    {
        return multiChoice;
    }

    public void setMultiChoice(boolean multiChoice)
    {
        this.multiChoice = multiChoice;
    }

    @Override
    public int getMemberCount()
    {
        return memberCount;
    }

    @Override
    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
    }

    public List<MZVoteOption> getOptions()
    {
        return options;
    }

    public void setOptions(List<MZVoteOption> options)
    {
        this.options = options;
    }

    public List<Vote> getVotes()
    {
        return votes;
    }

    public void setVotes(List<Vote> votes)
    {
        this.votes = votes;
    }

    /**
     * One ballot: the voter's uid, a voting string and the chosen option strings, which this class
     * does not tie to MZVoteOption objects.
     */
    public static class Vote extends MZObject
    {
        private String uid;       //UserId who voted
        private String voting;
        private List<String> options;

        public String getUid()
        {
            return uid;
        }

        public void setUid(String uid)
        {
            this.uid = uid;
        }

        public String getVoting()
        {
            return voting;
        }

        public void setVoting(String voting)
        {
            this.voting = voting;
        }

        public List<String> getOptions()
        {
            return options;
        }

        public void setOptions(List<String> options)
        {
            this.options = options;
        }
    }

    /**
     * Per-option data. users holds plain strings while members holds full MZUser objects; the two
     * lists are set separately and may differ.
     */
    public static class MZVoteOption extends MZObject
    {
        private boolean isAnswer;
        private boolean voted;
        private int memberCount;
        private List<String> users;
        private List<MZUser> members;

        public MZVoteOption() {}

        /**
         * Sets the name field inherited from MZObject along with the starting count.
         */
        public MZVoteOption(String name, int memberCount)
        {
            this.name = name;
            this.memberCount = memberCount;
        }

        public boolean isAnswer()
        {
            return isAnswer;
        }

        public boolean isVoted()
        {
            return voted;
        }

        public void setVoted(boolean voted)
        {
            this.voted = voted;
        }

        public void setIsAnswer(boolean flag)
        {
            isAnswer = flag;
        }

        public int getMemberCount()
        {
            return memberCount;
        }

        public void setMemberCount(int memberCount)
        {
            this.memberCount = memberCount;
        }

        public List<String> getUsers()
        {
            return users;
        }

        public void setUsers(List<String> users)
        {
            this.users = users;
        }

        public List<MZUser> getMembers()
        {
            return members;
        }

        public void setMembers(List<MZUser> members)
        {
            this.members = members;
        }
    }

    /**
     * Output starts "MZVote{, overwritable=" and nests the options and votes lists through their
     * own toString.
     */
    @Override
    public String toString()
    {
        return "MZVote{" +
                ", overwritable=" + overwritable +
                ", deletable=" + deletable +
                ", multiChoice=" + multiChoice +
                ", owner='" + owner + '\'' +
                ", memberCount=" + memberCount +
                ", options=" + options +
                ", votes=" + votes +
                ", voted=" + voted +
                '}';
    }
}
