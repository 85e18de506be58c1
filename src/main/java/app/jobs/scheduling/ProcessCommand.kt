package app.jobs.scheduling

import android.os.Bundle
import app.command.CommandBase

/** The parameters of a command started inside the app's own process. */
class ProcessCommand(extras: Bundle?) : CommandBase(extras)
